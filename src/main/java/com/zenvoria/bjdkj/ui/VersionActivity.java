/*
 * Shows the installed version name, asks the server whether a newer version exists, and offers a
 * download when one does. getUpdate stores the server's version number, release notes and download
 * path in fields and switches the screen to the update panel. Tapping update runs ApkSizeFetcher
 * on a background thread to read the package size. The handler then shows a confirm dialog on the
 * main thread. Confirming calls downloadApk, which shows a progress dialog and saves the file. The
 * download is installed only if hasSameSignature finds the file signed like the running app.
 * loadPath is set only by a code-1 reply, so the update path needs that reply first.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.adapter.UpdateLAdapter;
import com.priralix.wt.entity.VersionContent;
import com.priralix.wt.untils.DataCleanManager;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.CircleProgressView;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.FileType;
import com.zenvoria.bjdkj.weight.Loadding;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VersionActivity extends Activity {
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.tvVersionUpdate)
	TextView tvVersionUpdate;
	@ViewInject(R.id.tvVersion)
	TextView tvVersion;
	@ViewInject(R.id.tvItem01)
	TextView tvItem01;
	@ViewInject(R.id.btn_update)
	Button btn_update;
	@ViewInject(R.id.btn_achieve)
	Button btn_achieve;
	@ViewInject(R.id.rl_update)
	RelativeLayout rl_update;
	@ViewInject(R.id.rl_achieve)
	RelativeLayout rl_achieve;
	@ViewInject(R.id.rl_bottom_update)
	RelativeLayout rl_bottom_update;
	@ViewInject(R.id.rl_bottom_achieve)
	RelativeLayout rl_bottom_achieve;
	Loadding loading;

	@ViewInject(R.id.lvUpdate)
	ListView lvUpdate;
	private List<VersionContent> mDatas;
	private UpdateLAdapter<VersionContent> updatelAdapter;
	/**
	 * loadVersion, loadContent and loadPath are filled by getUpdate and read later by the size
	 * fetch, the confirm dialog and the download; loadMessage is what the btn_achieve toast shows.
	 */
	private String editionId, loadContent = "", loadMessage = "已是最新版本", loadVersion, loadPath, loadTime;
	Dialog dialogConfirm;
	Callback.Cancelable cancelable;
	private CircleProgressView mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		initView();
		getData();
	}

	private void getData() {
		 // 获取PackageManager的实例   
        PackageManager pm = getPackageManager();          
        // 得到PackageInfo对象，封装了一些版本信息   
        PackageInfo pinfo;
		try {
			// If the package lookup fails, editionId stays null and that null is shown and sent in
			// the update request.
			pinfo = pm.getPackageInfo(getPackageName(),   
			        PackageManager.GET_CONFIGURATIONS);
			editionId = pinfo.versionName;
		} catch (NameNotFoundException e) {
		}
		tvVersion.setText(editionId);
		getUpdate();
	}

	private void initView() {
		mtitleTextView.setText("软件版本");
		loading = new Loadding(this);
	}

	private void getUpdate() {
		loading.show("正在获取版本信息...");
		RequestParams params = new RequestParams(CommenUrl.getVersion());
		params.addBodyParameter("id", "1");
		// The version is sent with a leading v, so versionName 1.2.0 is sent as v1.2.0.
		params.addBodyParameter("Number", "v" + editionId);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("userdata", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Code 1 means a newer version exists: the achieve panels are hidden, the
					// update panels shown, and the reply's fields copied out.
					if (code == 1) {
						rl_achieve.setVisibility(View.GONE);
						rl_update.setVisibility(View.VISIBLE);
						rl_bottom_achieve.setVisibility(View.GONE);
						rl_bottom_update.setVisibility(View.VISIBLE);
						mDatas = new ArrayList<VersionContent>();
						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						if (dataObject.has("content")) {
							loadContent = dataObject.getString("content");
						}
						if (dataObject.has("number")) {
							loadVersion = dataObject.getString("number");
							btn_update.setText("更新" + loadVersion + "版本");
							tvItem01.setText(loadVersion + "更新内容");
							tvVersionUpdate.setText("V " + editionId);
						}
						if (dataObject.has("updateTime")) {
							loadTime = dataObject.getString("updateTime");
						}
						// The download path is a fixed host prefix followed by the reply's url
						// value; without this key loadPath stays null.
						if (dataObject.has("url")) {
							loadPath = "http://www.app-download.example/"
									+ dataObject.getString("url");
						}
						// A single entry is built, so it is marked both first and last for the
						// adapter.
						VersionContent entity = new VersionContent();
						entity.setVersionId("");
						entity.setVersionContent(loadContent);
						entity.setIsFirst(true);
						entity.setIsLast(true);
						mDatas.add(entity);
						updatelAdapter = new UpdateLAdapter<VersionContent>(
								getApplicationContext(), mDatas);
						lvUpdate.setAdapter(updatelAdapter);
						
					} else if (code == 2) {
						loadMessage = "已是最新版本";
					} else if (jsonObject.has("message")) {
						loadMessage = jsonObject.getString("message");
					} else {
						loadMessage = "2131492915";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// Only HTTP errors are logged with status, message and body; other failures just
				// close the dialog.
				if (throwable instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) throwable;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
					Log.e("aa", "code" + "\n" + responseCode
							+ "\n" + responseMsg + "\n" + errorResult);
				}
				loading.close();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// onFinished also runs after success, so this closes the dialog opened at the
				// start of getUpdate.
				loading.close();
			}
		});
	}

	@Event(type = View.OnClickListener.class, value = { R.id.iv_back, R.id.btn_update, R.id.btn_achieve })/* 设置不同点击点事件 */
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_update:
			// The size lookup opens a network connection, which Android does not allow on the main
			// thread, so it runs on its own thread.
			Thread mthread=new Thread(new ApkSizeFetcher());
			mthread.start();
			break;
		case R.id.btn_achieve:
			ToastUtils.showShort(getApplicationContext(), loadMessage);
			break;
		default:
			break;
		}
	}

	private void downloadApk() {
		// installApk later builds its own path from external storage, so the download only
		// installs when CommenUrl.rootpath points to that same folder.
		String savePath=CommenUrl.rootpath+"apk/Topspeaker.apk";
		dialogConfirm = new Dialog(this, R.style.MyDialog);
		dialogConfirm.setContentView(R.layout.dialog_loadfile);
		dialogConfirm.setCancelable(false);
		// The dialog cannot be dismissed by touch or the back key, so the cancel button is the
		// only way out during the download.
		Button btnDialogCancle = dialogConfirm
				.findViewById(R.id.btnDialogCancle);
		mProgress = dialogConfirm.findViewById(R.id.circleProgressbar);
		TextView tvTitle = dialogConfirm.findViewById(R.id.tvTitle);
		tvTitle.setText("正在下载apk");
		dialogConfirm.setCanceledOnTouchOutside(false);
		mProgress.setProgress(0);
		dialogConfirm.show();
		btnDialogCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogConfirm.dismiss();
				// cancelable is assigned further down in this method, before the click can be
				// handled on the main thread; cancelling also deletes the partial download folder.
				cancelable.cancel();
				DataCleanManager.deleteFolderFile(CommenUrl.rootpath+"apk", true);
			}
		});
		RequestParams requestParams = new RequestParams(loadPath);
		requestParams.setSaveFilePath(savePath);
		cancelable = x.http().get(requestParams, new ProgressCallback<File>() {
		    @Override
		    public void onWaiting() {
		    }
		    @Override
		    public void onStarted() {
		    }
		    @Override
		    public void onLoading(long total, long current, boolean isDownloading) {
		        // Converts bytes to a percentage, for example 512 of 2048 bytes gives 25.
		        mProgress.setProgress((int) (((float) current / total) * 100));
		    }
		    @Override
		    public void onSuccess(File result) {
		    	// The file is installed only when its signing certificates match the running
		    	// app's; otherwise it is deleted and a verification-failed toast is shown.
		    	if (!hasSameSignature(result)) {
		    		result.delete();
		    		ToastUtils.showShort(getApplicationContext(), "安装包校验失败");
		    		return;
		    	}
		    	installApk();
		    	ToastUtils.showShort(getApplicationContext(), "下载成功！");
		    }
		    @Override
		    public void onError(Throwable ex, boolean isOnCallback) {
		        ex.printStackTrace();
		    }
		    @Override
		    public void onCancelled(Callback.CancelledException cex) {
		    	ToastUtils.showShort(getApplicationContext(), "取消下载");
		    }
		    @Override
		    public void onFinished() {
		    }
		});
	}
	/**
	 * Returns false for a missing file, an unreadable archive, or an archive without signatures.
	 * Otherwise it returns true only when both signature arrays have the same entries in the same
	 * order.
	 */
	private boolean hasSameSignature(File apk) {
		if (apk == null || !apk.exists()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return self.signatures != null && Arrays.equals(self.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	private void installApk() {  
        File apkfile = new File(Environment.getExternalStorageDirectory()+"/Topspeaker/apk/","Topspeaker.apk");  
        if (!apkfile.exists()) {  
        	ToastUtils.showShort(getApplicationContext(), "APK不存在");
        }  
        // ACTION_VIEW with the package-archive type hands the file to the system installer;
        // NEW_TASK launches it as a separate task.
        Intent i = new Intent(Intent.ACTION_VIEW);  
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),  
                "application/vnd.android.package-archive");  
        startActivity(i);  
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	 /**
	  * Written by the background thread and read by the handler after the GET_APKSIZE message.
	  */
	 private long apkLength=0;
	 private static final int GET_APKSIZE=0;
	 class ApkSizeFetcher implements Runnable {  
		 @Override
		 public void run() {
			try {
				URL url = new URL(loadPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Asking for identity encoding keeps the server from compressing the body, so
				// Content-Length gives the raw file size; getContentLength returns -1 when the
				// header is absent.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setRequestMethod("POST");    
		        conn.connect();
		        apkLength=conn.getContentLength();
				// The handler was created on the main thread with the activity, so the dialog is
				// built on the main thread.
				handler.sendEmptyMessage(GET_APKSIZE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
	 }
	 Handler handler = new Handler() {

		    @Override
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
		            case GET_APKSIZE:
		            	final Dialog dialogUpdate = new Dialog(VersionActivity.this, R.style.MyDialog);
			    		dialogUpdate.setContentView(R.layout.dialog_update);
			    		dialogUpdate.setCanceledOnTouchOutside(false);
			    		TextView tvDVersion = dialogUpdate.findViewById(R.id.tvDVersion);
			    		TextView tvDSize = dialogUpdate.findViewById(R.id.tvDSize);
			    		TextView tvIntroduce = dialogUpdate.findViewById(R.id.tvIntroduce);
			    		Button btnDUpdate = dialogUpdate.findViewById(R.id.btnDUpdate);
			    		Button btnDIgnore = dialogUpdate.findViewById(R.id.btnDIgnore);
			    		tvDVersion.setText(loadVersion);
			    		// Formats the raw byte count from the size fetch into readable text for
			    		// the dialog.
			    		tvDSize.setText(FileType.FormetFileSize(apkLength));
			    		tvIntroduce.setText(loadContent);
			    		btnDUpdate.setOnClickListener(new OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    				dialogUpdate.dismiss();
			    				// The download starts only after the user confirms in this dialog.
			    				downloadApk();
			    			}
			    		});
			    		btnDIgnore.setOnClickListener(new OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    				dialogUpdate.dismiss();
			    			}
			    		});
			    		dialogUpdate.show();
		                break;
		            default:
		                break;
		        }
		    }
	 };
}
