/*
 * Lets the user crop an image received as encoded bytes in the "bitmap" extra and uploads the
 * result as the user's head image. onCreate decodes the bytes into the ClipImageLayout. Confirming
 * clips and re-encodes the image, writes it as a JPEG file in a folder named after the Uid extra
 * under CommenUrl.rootpath, and passes that file's path to uploadfile. A code 1 reply closes both
 * OpenAlbunActivity's instance and this screen. The loading dialog shown before saving is closed
 * on error and in onFinished.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.untils.MyCallBack;
import com.priralix.wt.untils.MyXutils;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.ClipImageLayout;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.BitmapUtils;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CropPicActivity extends Activity {

    @ViewInject(R.id.id_clipImageLayout)
    ClipImageLayout mClipImageLayout;

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.btnConfirm)
    Button btnConfirm;
    /**
     * Folder name taken from the intent; it decides where the cropped file is saved.
     */
    private String Uid;
    Loadding loadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_pic);
        x.view().inject(this);
        loadding = new Loadding(this);

        mtitleTextView.setText("头像裁剪");

        Bitmap bitmap;
        // The "bitmap" extra is required, because a missing array makes bytes.length throw; bytes
        // that fail to decode simply leave the clip view empty.
        byte[] bytes = this.getIntent().getByteArrayExtra("bitmap");
        Uid = this.getIntent().getStringExtra("Uid");
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        if (null != bitmap) {
            mClipImageLayout.setBitmap(bitmap);
        }

    }

    @Event(type = View.OnClickListener.class, value = {R.id.iv_back,R.id.btnConfirm})
    private void onButtonClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btnConfirm:
                Bitmap bitmap = mClipImageLayout.clip();
                // The clip is encoded at full quality into memory, so the clipped bitmap can be
                // recycled before a fresh copy is decoded from those bytes.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                bitmap.recycle();
                System.gc();
                byte[] datas = baos.toByteArray();
                Bitmap bitmapGet = BitmapFactory.decodeByteArray(datas, 0, datas.length);
                // If that decode fails, saving and uploading are both skipped and the button has
                // no visible effect.
                if (null != bitmapGet) {
                loadding.show("正在上传头像...");
                String path = CommenUrl.rootpath;
                String savepath = path + Uid;
                File appFile = new File(savepath);
                // Creates the per-Uid folder, including any missing parents, before a file is made
                // inside it.
                if (!appFile.exists()) {
                    appFile.mkdirs();
                }
                /** 最终保存到本地的bitmap文件 */
                savepath += "/" + BitmapUtils.getCurrentTime() + "tem.jpg";
                // The file name joins BitmapUtils.getCurrentTime with tem.jpg, giving a path
                // shaped like rootpath, then Uid, then "/<time>tem.jpg".
                File file = new File(savepath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    // Written at quality 80, below the in-memory copy; it is this file, not the
                    // byte array, that gets uploaded.
                    bitmapGet.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // uploadfile receives the absolute path and builds its own File from it for the
                // request.
                uploadfile(file.getAbsolutePath());

            }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user id as mid and the saved file as logoPic through MyXutils.UpLoadFile.
     */
    private void uploadfile(String path) {
        String url = CommenUrl.updateHeadicon();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mid", new DataUtil(this).getUser());
        map.put("logoPic", new File(path));

        MyXutils.UpLoadFile(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply with any other code shows nothing and leaves both screens open;
                    // onFinished still closes the loading dialog.
                    if (obj.getInt("code") == 1) {
                        ToastUtils.showShort(getApplicationContext(), "上传成功");
                        // Closing the album screen runs inside a catch that ignores any failure,
                        // such as the static instance not being set.
                        try {
                            OpenAlbunActivity.instance.finish();
                        } catch (Exception e) {

                        }
                        CropPicActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                loadding.close();
                Toast.makeText(CropPicActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
            }

            // Closes the loading dialog however the request ends, including replies whose code is
            // not 1.
            @Override
            public void onFinished() {
                loadding.close();
            }
        });
    }
}
