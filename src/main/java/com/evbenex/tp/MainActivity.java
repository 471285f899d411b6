/*
 * Hosts a four-tab bottom bar that swaps fragments in one container, and checks for a newer build
 * of the app at startup. onCreate binds views, sets up analytics, opens tab 0, asks for storage
 * permission, removes a leftover apk, then posts the installed version name to a version endpoint.
 * If the reply carries a download path, a background thread reads the file size and signals the
 * main-thread handler, which shows an update dialog. Accepting it downloads the file with
 * progress, checks its signature against the installed package and opens the system installer.
 * Fields loadPath, loadVersion, loadContent and apkLength pass data between these steps, so each
 * is set before the next step reads it.
 */
package com.evbenex.tp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralix.wt.untils.DataCleanManager;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.CircleProgressView;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.ChannelFragment;
import com.zenvoria.bjdkj.fragment.IndexFragment;
import com.zenvoria.bjdkj.fragment.LectureFragmentTem;
import com.zenvoria.bjdkj.fragment.UserFragment;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.FileType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends FragmentActivity {
    /**
     * Request code for the storage permission, matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_STORAGE = 1;
    /**
     * Message what-code that ApkSizeFetcher sends once apkLength is known, telling the handler to
     * build the update dialog.
     */
    private static final int GET_APKSIZE=0;
    @ViewInject(R.id.rlIndex)
    private RelativeLayout rlIndex;
    @ViewInject(R.id.rlLecture)
    private RelativeLayout rlLecture;
    @ViewInject(R.id.rlChanel)
    private RelativeLayout rlChanel;
    @ViewInject(R.id.rlUser)
    private RelativeLayout rlUser;

    /**
     * Set in initData before the first setTabSelection call, which depends on it.
     */
    private FragmentManager fragmentManager;

    /**
     * Each fragment stays null until its tab is first chosen; non-null means it is already in the
     * container, so later selections only show it instead of adding it again.
     */
    private IndexFragment mIndex;
    private LectureFragmentTem mLecture;
    private ChannelFragment mChannel;
    private UserFragment mUser;
    private final String mPageName = "MainActivity";
    private String editionId;
    private String loadPath;
    private String loadVersion;
    private String loadContent="";
    /**
     * Written on the ApkSizeFetcher thread and read on the main thread by the handler; it holds -1
     * when the server sends no length.
     */
    private long apkLength=0;
    Dialog dialogConfirm;
    Activity mContext;
    /**
     * Handle of the running download, assigned in downloadApk and cancelled by the dialog's cancel
     * button.
     */
    org.xutils.common.Callback.Cancelable cancelable;
    private CircleProgressView mProgress;

    /**
     * Built on the main thread while the activity is constructed, so handleMessage runs on the UI
     * thread; this is why the size thread posts here instead of building the dialog itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_APKSIZE) {
                final Dialog dialogUpdate = new Dialog(MainActivity.this, R.style.MyDialog);
                dialogUpdate.setContentView(R.layout.dialog_update);
                dialogUpdate.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
                TextView tvDVersion=dialogUpdate.findViewById(R.id.tvDVersion);
                TextView tvDSize=dialogUpdate.findViewById(R.id.tvDSize);
                TextView tvIntroduce=dialogUpdate.findViewById(R.id.tvIntroduce);
                Button btnDUpdate=dialogUpdate.findViewById(R.id.btnDUpdate);
                Button btnDIgnore=dialogUpdate.findViewById(R.id.btnDIgnore);
                // loadVersion stays null if the version reply had no "number" key; loadContent
                // starts as an empty string.
                tvDVersion.setText(loadVersion);
                tvDSize.setText(FileType.FormetFileSize(apkLength));
                tvIntroduce.setText(loadContent);
                btnDUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUpdate.dismiss();
                        // The update dialog closes first, then downloadApk opens its own progress
                        // dialog.
                        downloadApk();
                    }
                });
                btnDIgnore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUpdate.dismiss();
                    }
                });
                dialogUpdate.show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mainnew);
        ActivityControl.addActivity(this);
        // Binds the @ViewInject fields and the @Event click handler; it must run before initData,
        // since setTabSelection paints rlIndex and the other bars.
        x.view().inject(this);
        initUM();
        initData();
        mContext=this;

        // The request is asynchronous; startup continues without waiting for the user's answer.
        checkStoragePermission();
        // Clears an apk left at rootpath from an earlier run before any new check.
        DataCleanManager.deleteFolderFile(new File(CommenUrl.rootpath+"Topspeaker.apk").toString(), false);

        getUpData();
    }

    /**
     * Reads versionName for the update request; if the lookup fails, editionId stays null and the
     * request sends "vnull".
     */
    private void getUpData() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            editionId = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        getUpdate();
    }

    private void getUpdate() {
        // Posts a fixed "id" of "1" and "Number" as "v" plus the version name, e.g. versionName
        // 2.3 gives "v2.3".
        RequestParams params = new RequestParams(CommenUrl.getVersion());
        params.addBodyParameter("id", "1");
        params.addBodyParameter("Number", "v"+editionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.i("userdata", result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Only code 1 is acted on; any other code, or a parse error caught below and
                    // only printed, leaves the update fields unset and shows no dialog.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject dataObject=jsonObject.getJSONObject("data");
                        if (dataObject.has("content"))
                            loadContent=dataObject.getString("content");
                        if (dataObject.has("number"))
                            loadVersion=dataObject.getString("number");
                        // The reply's relative url is joined to a fixed host; with no url, no size
                        // thread starts and no dialog appears.
                        if (dataObject.has("url")){
                            loadPath="http://www.update-host.example/"+dataObject.getString("url");  // dowload_url
                            // Network access runs on a separate thread because Android forbids it
                            // on the main thread.
                            Thread apkSizeThread = new Thread(new ApkSizeFetcher());
                            apkSizeThread.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFinished() {
            }
            // 请求异常后的回调方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed check no update state is set and the user sees nothing.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            // 主动调用取消请求的回调方法
            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }
    /**
     * 获取apk大小的线程，完成后弹出更新对话框
     */
    class ApkSizeFetcher implements Runnable {
        @Override
        public void run() {
            try {
                URL url = new URL(loadPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection(); // 打开网络连接
                // Asking for identity encoding keeps Content-Length equal to the raw file size
                // rather than a compressed body.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestMethod("POST");
                conn.connect();
                // getContentLength returns an int, or -1 when the length is not known.
                apkLength=conn.getContentLength();
                // apkLength is written before this send, so the handler reads the fresh value.
                handler.sendEmptyMessage(GET_APKSIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 根据Tab的下标来切换显示
     */
    private void setTabSelection(int index) {
        // 每次选中一个tab之前，都先清除所有的选中状态
        clearSelection();
        // 开启FragmentTransAction
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏所有的Fragment
        hideFragments(transaction);
        // An index outside 0 to 3 leaves every fragment hidden and no bar highlighted, yet the
        // transaction still commits.
        switch (index) {
            case 0:
                // 选中菜单0时
                rlIndex.setBackgroundColor(getResources().getColor(R.color.white));
                if (mIndex == null) {
                    mIndex = new IndexFragment();
                    transaction.add(R.id.realtabcontent, mIndex);// 如果Fragment还从未添加过，则需要使用add()来添加到FragmentTransAction中。
                } else {
                    transaction.show(mIndex);// 如果Fragment已经存在FragmentTransAction中，则只需要使用show()来重新显示就可以了
                }
                break;
            case 1:
                // 选中菜单1时
                rlLecture.setBackgroundColor(getResources().getColor(R.color.white));
                if (mLecture == null) {
                    mLecture = new LectureFragmentTem();
                    transaction.add(R.id.realtabcontent, mLecture);
                } else {
                    transaction.show(mLecture);
                }
                break;
            case 2:
                // 选中菜单2时
                rlChanel.setBackgroundColor(getResources().getColor(R.color.white));
                if (mChannel == null) {
                    mChannel = new ChannelFragment();
                    transaction.add(R.id.realtabcontent, mChannel);
                } else {
                    transaction.show(mChannel);
                }
                break;
            case 3:
                // 选中菜单3时
                rlUser.setBackgroundColor(getResources().getColor(R.color.white));
                if (mUser == null) {
                    mUser = new UserFragment();
                    transaction.add(R.id.realtabcontent, mUser);
                } else {
                    transaction.show(mUser);
                }
                break;
        }
        // Allowing state loss lets a switch run even after state is saved, for example from
        // onActivityResult; the change can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();// 最后要通过commit()来使操作生效
    }

    /**
     * 将所有的Frangment隐藏
     * @param transaction:事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; null ones were never added to the container.
        if (mIndex != null) {
            transaction.hide(mIndex);
        }
        if (mLecture != null) {
            transaction.hide(mLecture);
        }
        if (mChannel != null) {
            transaction.hide(mChannel);
        }
        if (mUser != null) {
            transaction.hide(mUser);
        }
    }
    /**
     * 初始化友盟统计
     */
    private void initUM() {
        // Automatic activity duration tracking is off, so this page is timed by hand with
        // onPageStart and onPageEnd in onResume and onPause.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
    }
    /**
     * 对应友盟的统计方法
     */
    public void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause so the two calls pair up.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    /**
     * 初始化
     */
    private void initData() {
        fragmentManager = getSupportFragmentManager();
        // Opens the home tab when the activity starts.
        setTabSelection(0);
    }

    /**
     * 使用xutils统一管理事件
     * @param v：view组件id
     */
    @Event(value = {R.id.rlIndex, R.id.rlLecture, R.id.rlChanel, R.id.rlUser},
            type = View.OnClickListener.class)
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.rlIndex:// 第一个底部按钮
                setTabSelection(0);
                break;
            case R.id.rlLecture:// 第二个底部按钮
                setTabSelection(1);
                break;
            case R.id.rlChanel:// 第三个底部按钮
                setTabSelection(2);
                break;
            case R.id.rlUser:// 第四个底部按钮
                // An empty stored user means not logged in: the login screen opens and the
                // highlight stays on the previous tab.
                DataUtil dataStoreUtil=new DataUtil(this);
                if (dataStoreUtil.getUser().equals("")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // Launched without a request code, so closing the login screen does not call
                    // onActivityResult here.
                    startActivity(intent);
                }else
                    setTabSelection(3);
                break;
        }
    }

    /**
     * 接收页面跳转后返回结果处理
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any child returning 0 to 3 selects that tab;
        // RESULT_CANCELED is 0 and lands on the home tab, while RESULT_OK (-1) changes nothing.
        switch (resultCode) {
            case 0:// 第一个底部按钮
                setTabSelection(0);
                break;
            case 1:// 第二个底部按钮
                setTabSelection(1);
                break;
            case 2:// 第三个底部按钮
                setTabSelection(2);
                break;
            case 3:// 第四个底部按钮
                setTabSelection(3);
                break;
        }
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // Resets all four bars to bg_title before setTabSelection paints the chosen one white.
        rlIndex.setBackgroundColor(getResources().getColor(R.color.bg_title));
        rlLecture.setBackgroundColor(getResources().getColor(R.color.bg_title));
        rlChanel.setBackgroundColor(getResources().getColor(R.color.bg_title));
        rlUser.setBackgroundColor(getResources().getColor(R.color.bg_title));
    }

    /**
     * 检测权限
     */
    private void checkStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the permission is already granted nothing is requested.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSION_STORAGE);
        }
    }

    /**
     * 接收权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_STORAGE:
                // A denial asks again at once; an empty result array, as from an interrupted
                // request, asks nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSION_STORAGE);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Download target under rootpath; the cancel button removes the whole apk folder under the
        // same root.
        String savePath =CommenUrl.rootpath +"apk/Topspeaker.apk";
        dialogConfirm =new Dialog(MainActivity.this, R.style.MyDialog);
        dialogConfirm.setContentView(R.layout.dialog_loadfile);
        // The back key cannot close this dialog; only the cancel button or a finished download
        // leaves it.
        dialogConfirm.setCancelable(false);
        Button btnDialogCancle = dialogConfirm.findViewById(R.id.btnDialogCancle);
        mProgress = dialogConfirm.findViewById(R.id.circleProgressbar);
        TextView tvTitle=dialogConfirm.findViewById(R.id.tvTitle);
        tvTitle.setText("正在下载apk");
        dialogConfirm.setCanceledOnTouchOutside(false);
        mProgress.setProgress(0);
        dialogConfirm.show();
        btnDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
                // Cancelling triggers onCancelled below, which shows the cancel toast.
                cancelable.cancel();
                DataCleanManager.deleteFolderFile(CommenUrl.rootpath+"apk", true);
            }
        });
        RequestParams requestParams = new RequestParams(loadPath);
        requestParams.setSaveFilePath(savePath);
        cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                // Install is attempted first; the success toast shows after the install step
                // returns.
                installApk();
                ToastUtils.showShort(getApplicationContext(),"下载成功！");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ToastUtils.showShort(getApplicationContext(),"取消下载");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent from bytes so far, e.g. current 512 of total 2048 gives 0.25, shown as
                // 25.
                float fraction = (float) current / (float) total;
                mProgress.setProgress((int) (fraction * 100));
            }
        });
    }
    private void installApk() {
        // Reads the package from the Topspeaker/apk folder on external storage.
        File apkfile = new File(Environment.getExternalStorageDirectory()+ "/Topspeaker/apk/", "Topspeaker.apk");
        if (!apkfile.exists()) {
            Toast.makeText(mContext, "APK不存在", Toast.LENGTH_LONG).show();
        }
        // The signature check runs before the installer opens; a mismatch deletes the file and
        // stops.
        if (!isSignedAsThisApp(apkfile)) {
            Toast.makeText(mContext, "APK校验失败", Toast.LENGTH_LONG).show();
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type makes the system open its installer for this file URI.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        // Parses the archive's metadata with its signatures without installing it.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // Rejects an unreadable archive, one with no signatures, or one whose package name differs
        // from this app.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element, so count and order
            // must match the installed app's.
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Any lookup failure for the installed package also rejects the file.
            return false;
        }
    }

    /**
     * 按2下退出
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // With no fragment back stack, back presses run the double-press exit; otherwise one entry
        // is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            // The first press, or one more than 2000 ms after the last, only toasts and records
            // the time; e.g. presses at 10000 and 11500 ms are 1500 ms apart, so the second exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                // Pairs with the addActivity call in onCreate; System.exit then ends the process.
                ActivityControl.finishAll();
                System.exit(0);
            }

        } else {

            getSupportFragmentManager().popBackStack();

        }

    }
}
