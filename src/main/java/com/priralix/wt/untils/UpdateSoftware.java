/*
 * Downloads two kinds of file on worker threads: an app package, shown with a progress dialog and
 * then handed to the system installer, and an ad image saved with no dialog into a per-user
 * folder. checkUpdateInfo stores the URL, clears the cancel flag and opens the dialog, which
 * starts the package thread. That thread posts progress and end messages to mHandler, and the end
 * message runs installApk. imageDownload starts its own thread. Both threads report missing
 * external storage through the same handler.
 */
package com.priralix.wt.untils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.widget.CircleProgressView;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateSoftware {
    // 下载中
    private static final int DOWN_UPDATE = 1;
    // 下载结束
    private static final int DOWN_OVER = 2;
    // 没有sd卡
    private static final int NO_SD_CARD = 3;

    private Context mContext;

    // 进度值
    private int progress = 0;

    private String loadApkPath;
    private String loadImagePath, picName, adUrl, adName, Uid;
    private Thread downLoadThread, downImage;

    /**
     * interceptFlag is raised by the dialog's cancel button to stop the package loop; imageFlag is
     * set by the image loop itself when its stream ends.
     */
    private boolean interceptFlag, imageFlag;

    private CircleProgressView mProgress;

    public UpdateSoftware(Context context) {
        this.mContext = context;
    }

    /**
     * 检测软件更新apk
     */
    public void checkUpdateInfo(String str_apk_path) {
        loadApkPath = str_apk_path;
        interceptFlag = false;
        showDownloadDialog();
    }

    /**
     * 广告图片下载
     */
    public void imageDownload(String str_image_path, String str_user_id,
                              String str_picName) {
        // The image thread reads these fields, so they are set before it starts; a second call
        // while one is running overwrites them.
        loadImagePath = str_image_path;
        Uid = str_user_id;
        picName = str_picName;
        imageFlag = false;
        downImage = new Thread(mdownImageRunnable);
        downImage.start();
    }

    /**
     * Bound to the Looper of the thread that creates this object, so view updates and the
     * installer launch run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWN_UPDATE:
                    // mProgress exists only after showDownloadDialog, and the package thread is
                    // the only sender of DOWN_UPDATE.
                    mProgress.setProgress(progress);
                    break;
                // 下载结束
                case DOWN_OVER:
                    Toast.makeText(mContext, "下载完成", Toast.LENGTH_LONG).show();
                    installApk();
                    break;
                // 没有sd卡
                case NO_SD_CARD:
                    Toast.makeText(mContext, "没有sd卡", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        final Dialog dialogConfirm = new Dialog(mContext, R.style.MyDialog);
        dialogConfirm.setContentView(R.layout.dialog_loadapk);
        Button btnDialogCancle = dialogConfirm
                .findViewById(R.id.btnDialogCancle);
        mProgress = dialogConfirm.findViewById(R.id.circleProgressbar);
        dialogConfirm.setCanceledOnTouchOutside(false);
        mProgress.setProgress(progress);
        // Cancel closes the dialog, stops the loop after its current chunk and deletes the package
        // file under the root path.
        btnDialogCancle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialogConfirm.dismiss();
                interceptFlag = true;
                String mSavePath = CommenUrl.rootpath + "Topspeaker/Topspeaker.apk";
                File file = new File(mSavePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
        dialogConfirm.show();
        // The thread starts after show, so mProgress is set before the first progress message.
        downloadApk();
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * 广告图片下载
     */
    private Runnable mdownImageRunnable = new Runnable() {
        public void run() {
            try {
                // Both downloads need mounted external storage; without it NO_SD_CARD is posted
                // and nothing is fetched.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String mSavePath = CommenUrl.rootpath + Uid;
                    URL urlimage = new URL(loadImagePath);
                    HttpURLConnection conn_image = (HttpURLConnection) urlimage
                            .openConnection();
                    conn_image.connect();
                    InputStream is = conn_image.getInputStream();
                    File file = new File(mSavePath);
                    // A missing user folder is created; an existing one is passed to
                    // FileType.deleteFile before the new image is written into it.
                    if (!file.exists()) {
                        file.mkdirs();
                    } else {
                        FileType.deleteFile(file);
                    }

                    File imageFile = new File(mSavePath, picName);
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    int count_image = 0;
                    byte[] buf = new byte[1024];

                    // This loop ignores the cancel flag; it ends only when read returns 0 or -1.
                    do {
                        int numread_image = is.read(buf);
                        count_image += numread_image;

                        if (numread_image <= 0) {
                            imageFlag = true;
                            break;
                        }

                        fos.write(buf, 0, numread_image);
                    } while (!imageFlag);
                    fos.close();
                    is.close();
                } else {
                    mHandler.sendEmptyMessage(NO_SD_CARD);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * 下载apk文件
     */
    private Runnable mdownApkRunnable = new Runnable() {
        public void run() {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // The package is saved in a fixed folder in external storage, created if
                    // missing, and installApk reads the same path.
                    String mSavePath = Environment.getExternalStorageDirectory()
                            + "/Topspeaker";
                    File file = new File(mSavePath);
                    URL urlapk = new URL(loadApkPath);
                    HttpURLConnection conn = (HttpURLConnection) urlapk
                            .openConnection();
                    // Identity encoding keeps getContentLength equal to the bytes actually read,
                    // so the percent can reach 100.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File apkFile = new File(mSavePath, "Topspeaker.apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];

                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // Example: 3145728 bytes read of 10485760 gives 30.
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWN_UPDATE);

                        // End of stream posts DOWN_OVER, which starts the install; a canceled loop
                        // exits without posting it.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWN_OVER);
                            break;
                        }

                        fos.write(buf, 0, numread);
                    } while (!interceptFlag);
                    fos.close();
                    is.close();
                } else {
                    mHandler.sendEmptyMessage(NO_SD_CARD);
                }
            } catch (MalformedURLException e) {
                // Failures are only logged; this thread does not close the dialog.
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    };


    /**
     * 安装apk文件
     */
    private void installApk() {
        // Before the installer is launched, the package's signature is compared with this app's;
        // on a mismatch a toast is shown and the file is deleted.
        File apkfile = new File(Environment.getExternalStorageDirectory() + "/Topspeaker",
                "Topspeaker.apk");
        if (!apkfile.exists()) {
            Toast.makeText(mContext, "APK不存在", Toast.LENGTH_LONG).show();
        }
        if (!isSignedAsThisApp(apkfile)) {
            Toast.makeText(mContext, "APK校验失败", Toast.LENGTH_LONG).show();
            apkfile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and its signature array equals this app's element by element and in order;
     * missing data or a failed lookup gives false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        // GET_SIGNATURES makes the parsed archive info include its signatures.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
