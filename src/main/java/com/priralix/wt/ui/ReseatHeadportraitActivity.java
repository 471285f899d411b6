/*
 * Lets the user view and replace their profile head picture. Each time the activity resumes, it
 * asks the server for the user's record and stores the returned tid in Uid. It then shows the logo
 * from a full http address, from a cached copy under the external storage folder Topspeaker/<tid>,
 * or from the server path while also handing that path to the download helper. Tapping rlReseat
 * toggles a bottom popup menu offering camera, album or cancel, and myView is shown or hidden in
 * step with that menu. After a successful camera result, the captured image is downsampled,
 * re-encoded as JPEG and passed with Uid to CropPicActivity; the album path only forwards Uid.
 */
package com.priralix.wt.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.untils.UpdateSoftware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.BitmapUtils;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.ScreenUtils;
import com.zenvoria.bjdkj.weight.Loadding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReseatHeadportraitActivity extends Activity{
	
	/**
	 * Made visible whenever pop is shown and hidden whenever it is dismissed, by
	 * changePopupWindowState, the popup's back-key listener and onResume.
	 */
	@ViewInject(R.id.myView)
	View myView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.rlReseat)
	RelativeLayout rlReseat;
	@ViewInject(R.id.rlHead)
	RelativeLayout rlHead;
	/**
	 * Created in code rather than injected, sized as a square of the screen width, added to
	 * rlHead, and used as the target of every head image load.
	 */
	ImageView ivHead;
	/**
	 * Filled from the tid field of the server response in getData, so it is null until the first
	 * successful response; it is forwarded to the camera, album and crop screens.
	 */
	private String Uid;
	private PopupWindow pop;
	private View viewPopwindow;
	Loadding loadding;
	private RelativeLayout rl_01, rl_02, rl_03;
	String id;
	private String strImgPath = "";
	/**
	 * 为了申请权限,获取权限
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 102;
	/**
	 * 为了申请权限,获取权限
	 */
	private static final int MY_PERMISSIONS_REQUEST_ALBUM = 103;

	final int IMAGE_MAX_SIZE = 1024; // 1024*1024 decodeStream
	/**
	 * Set to 1 just before the camera screen starts; onActivityResult handles the camera result
	 * only while it is 1, and it survives recreation under the key "volue".
	 */
	private int cameraStarted = 0;// 调用照相机返回图片文件位置的标识
	/**识别不同的图片*/
	protected static final int ADD_ID_CARD_FRONT = 101;
	private static final String TAG = "ReseatHeadportraitActivity";
	private UpdateSoftware mUpdateManager;
	private ContentResolver mContentResolver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reseat_headportrait);
		mContentResolver = getContentResolver();
		// A recreated instance (e.g. after the system killed the app while the camera was open)
		// reads cameraStarted back, so the camera result delivered to it is still handled.
		if (savedInstanceState != null){
			cameraStarted = savedInstanceState.getInt("volue");
			Log.i("123---savedInstanceState","图片拍摄成功");
		}else{
			Log.i("123---savedInstanceState","图片拍摄失败");
		}
		// Injection must come before initView, because initView uses mtitleTextView and rlHead,
		// which stay null until injected.
		x.view().inject(this);
		mUpdateManager = new UpdateSoftware(this);
		initView();
		// This loading dialog is closed in getData's onFinished, which runs when the request from
		// onResume ends, whether it succeeded or failed.
		loadding.show("正在加载");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on return from the camera, album and crop screens, so the menu is
		// closed and the head image fetched again to show any new picture.
		if (pop.isShowing()) {
			pop.dismiss();
			myView.setVisibility(View.GONE);
		}
		getData();
	}

	/**
	 * Without CAMERA permission this only requests it, and onRequestPermissionsResult starts the
	 * camera if it is granted; with permission it starts UseCameraActivity for a result under
	 * ADD_ID_CARD_FRONT.
	 */
	public void TakePic(View view){
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// 申请CAMERA权限
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
		} else {
			cameraStarted = 1;
			Intent intent = new Intent(ReseatHeadportraitActivity.this, UseCameraActivity.class);
			intent.putExtra("Uid",Uid);
			startActivityForResult(intent, ADD_ID_CARD_FRONT);
		}
	}

	/**
	 * The album screen is started without a result, so a new picture only appears through the
	 * refresh in onResume.
	 */
	public void OpenAlbum(View view){
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 申请READ_EXTERNAL_STORAGE权限
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ALBUM);
		} else {
			Intent intent = new Intent(getApplicationContext(), OpenAlbunActivity.class)
					.putExtra("Uid", Uid);
			startActivity(intent);
		}
	}

	private void initView() {
		mtitleTextView.setText("修改头像");
		loadding = new Loadding(this);
		viewPopwindow = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.menu_pic, null);
		// Making the menu content focusable lets its key listener receive the back key while the
		// focusable popup is showing.
		viewPopwindow.setFocusable(true);
		viewPopwindow.setFocusableInTouchMode(true);
		rl_01 = viewPopwindow.findViewById(R.id.rl_01);
		rl_02 = viewPopwindow.findViewById(R.id.rl_02);
		rl_03 = viewPopwindow.findViewById(R.id.rl_03);
		rl_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TakePic(v);
			}
		});
		rl_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenAlbum(v);
			}
		});
		rl_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changePopupWindowState();
			}
		});
		// The final argument true makes the popup focusable, so it takes key events such as back
		// before the activity does.
		pop = new PopupWindow(viewPopwindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setAnimationStyle(R.style.MenuAnimationFade);
		pop.setFocusable(true);
		viewPopwindow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result=false;
				// Returning true for back keeps the activity from also handling the key, so back
				// closes only the menu and does not finish the screen.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					pop.dismiss();
					myView.setVisibility(View.GONE);
					result=true;
				}
				return result;
			}
		});
		ivHead = new ImageView(this);
		// The screen width is used for both sides, and FIT_XY stretches any picture to fill that
		// square.
		ivHead.setLayoutParams(new LinearLayout.LayoutParams(
				ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenWidth(this)));
		ivHead.setScaleType(ScaleType.FIT_XY);
		rlHead.addView(ivHead);
	}

	// 请求网络获取头像地址
	private void getData() {
		RequestParams params = new RequestParams(CommenUrl.getDakaInfo());
		Log.e("url", CommenUrl.getUserInfo());
		DataUtil dataUtil = new DataUtil(getApplicationContext());
		// The user id stored locally by DataUtil is sent as mid.
		id = dataUtil.getUser();
		params.addBodyParameter("mid", id);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "服务器连接失败，请检查网络",
						Toast.LENGTH_LONG).show();
				Log.e("error", ex.toString());
			}
			@Override
			public void onFinished() {
				loadding.close();
			}
			@Override
			public void onSuccess(String result) {
				Log.i("userdata", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					JSONObject dataObject = null;
					// Only code 1 counts as success; any other code shows the server's message,
					// and any parse error, such as a missing tid, is caught below and only
					// printed.
					if (code == 1) {
						dataObject = jsonObject.getJSONObject("data");
						Uid = dataObject.getString("tid");
						if (dataObject.has("logo")) {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.ic_touxiang)
									.showImageForEmptyUri(
											R.drawable.ic_touxiang)
									.showImageOnFail(R.drawable.ic_touxiang)
									.cacheInMemory(true).cacheOnDisc(true)
									.build();
							// A logo starting with "http" is shown as is; otherwise the last "/"
							// segment becomes the local file name, so "/upload/a/b.jpg" gives
							// "b.jpg". A logo shorter than four characters makes substring throw,
							// which lands in the catch and leaves the image unchanged.
							if (dataObject.getString("logo").substring(0, 4)
									.equals("http")) {
								ImageLoader.getInstance().displayImage(
										 dataObject.getString("logo")
										, ivHead, options);
							} else {
								String[] url=dataObject.getString("logo").split("/");
								String picName=url[url.length-1];
								File file=new File(Environment.getExternalStorageDirectory()
										+"/Topspeaker/"+dataObject.getString("tid"),picName);
								File dir=new File(Environment.getExternalStorageDirectory()
										+"/Topspeaker/"+dataObject.getString("tid"));
								// The per-user folder is created before the file check, so it
								// exists whether the cached copy is shown or fetched.
								if (!dir.exists()){
									dir.mkdirs();
								}
								if (file.exists()){
									String logoUrl="file://"+file.toString();
									ImageLoader.getInstance().displayImage(logoUrl,
											ivHead, options);
								}else {
									String logoUrl="http://www.app-server.example"+ dataObject.getString("logo");
									ImageLoader.getInstance().displayImage(
											logoUrl
											, ivHead, options);
									mUpdateManager.imageDownload
											(logoUrl,dataObject.getString("tid"),picName);
								}
							}
						} else {
							// With no logo field, the default drawable is set as the background
							// instead of the image.
							ivHead.setBackgroundResource(R.drawable.ic_touxiang);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								jsonObject.getString("message"),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera screen changes nothing.
		if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case ADD_ID_CARD_FRONT: {
						if (cameraStarted == 1) {
							String path = data.getStringExtra("image_path");
							// inSampleSize N decodes at roughly 1/N of each side; for example, 4
							// turns a 4000x3000 photo into 1000x750.
							int sampleSize = BitmapUtils.getZoomScale(path);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = sampleSize;
							Bitmap photo = BitmapFactory.decodeFile(path, options);

							ByteArrayOutputStream baos =  new ByteArrayOutputStream();
							// Quality 80 JPEG bytes travel as an Intent extra, together with Uid,
							// to CropPicActivity, which is started without a result.
							photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
							byte[] datas = baos.toByteArray();
							Intent intent = new Intent(ReseatHeadportraitActivity.this,CropPicActivity.class);
							intent.putExtra("bitmap",datas);
							intent.putExtra("Uid",Uid);
							startActivity(intent);
						}
						break;
					}
					default:
						super.onActivityResult(requestCode, resultCode, data);
						break;
				}
		}
	}

	/**
	 * Uploads the file at absolutePath as multipart field logoPic, together with the user id as
	 * mid. Only on code 1 does it show bitmapGet.
	 */
	private void UpData(String absolutePath, final Bitmap bitmapGet) {
		RequestParams params = new RequestParams(CommenUrl.updateHeadicon());
		params.addBodyParameter("mid", new DataUtil(this).getUser());
		File file = new File(absolutePath);
		//添加图片到body
		params.addBodyParameter("logoPic", file);
		x.http().post(params, new Callback.CommonCallback<String>() {
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					Log.e("code", Integer.toString(code));
					if (code == 1) {
						ivHead.setImageBitmap(bitmapGet);
						ToastUtils.showShort(getApplicationContext(), "上传成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onCancelled(CancelledException cex) {

			}
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				Toast.makeText(ReseatHeadportraitActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
			}
			public void onFinished() {
				loadding.close();
			}
		});
	}
	/**
	 * xUtils binds this method as the click handler for both listed ids.
	 */
	@Event(value = {R.id.iv_back,  R.id.rlReseat}, type = OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rlReseat:
				changePopupWindowState();
				break;
			default:
				break;
		}
	}
	/**
	 * Opens or closes the menu depending on whether it is showing, and keeps the dimming view
	 * myView in step with it.
	 */
	private void changePopupWindowState() {
		if (pop.isShowing()) {
			pop.dismiss();
			myView.setVisibility(View.GONE);
		} else {

			// ivHead only supplies the window to attach to; Gravity.BOTTOM places the menu at the
			// bottom of the screen.
			pop.showAtLocation(ivHead, Gravity.BOTTOM, 0, 0);
			myView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
		}
	}

	private Uri getImageUri(String path) {// 把文件地址转换成Uri格式
		return Uri.fromFile(new File(path));
	}

	private Bitmap getBitmap(String path) {
		Uri uri = getImageUri(path);
		InputStream in = null;
		try {
			in = mContentResolver.openInputStream(uri);
			// 节约内存
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int scale = 1;
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math.pow(
						2.0,
						(int) Math.round(Math.log(IMAGE_MAX_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}
			scale = 10;

			// 开始压缩
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = mContentResolver.openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o2);
			in.close();

			return b;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file " + path + " not found");
		} catch (IOException e) {
			Log.e(TAG, "file " + path + " not found");
		}
		return null;
	}
	/**
	 * Keeps cameraStarted under "volue", which onCreate reads back, so a camera result delivered
	 * to a recreated instance is still processed.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("volue",cameraStarted);
	}

	/**
	 * Repeats the actions of TakePic and OpenAlbum once permission is granted; a denial only shows
	 * a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				cameraStarted = 1;
				Intent intent = new Intent(ReseatHeadportraitActivity.this, UseCameraActivity.class);
				intent.putExtra("Uid",Uid);
				startActivityForResult(intent, ADD_ID_CARD_FRONT);
			} else {
				ToastUtils.showShort(getApplicationContext(), "未获取相应权限");
			}
		} else if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(getApplicationContext(), OpenAlbunActivity.class)
						.putExtra("Uid", Uid);
				startActivity(intent);
			} else {
				ToastUtils.showShort(getApplicationContext(), "未获取相应权限");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
