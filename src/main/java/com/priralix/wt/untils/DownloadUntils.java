/*
 * Downloads a PDF over HTTP on a worker thread while a modal dialog shows a circular progress
 * view, then opens the file in MuPDFActivity. fileDownload stores the URL and name, clears the
 * cancel flag and shows the dialog, which starts the worker. The worker writes chunks into the
 * "pdf" folder and posts messages that mHandler turns into progress updates and, at end of stream,
 * the viewer launch and dialog dismissal. The progress, flag and name fields are shared between
 * the worker and the handler's thread.
 */
package com.priralix.wt.untils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evbenex.tp.R;
import com.priralix.wt.widget.CircleProgressView;
import com.zenvoria.bjdkj.commen.CommenUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUntils {
	private CircleProgressView mProgress;
	private Context mContext;
	/**
	 * Percent from 0 to 100, written by the worker and read by the handler.
	 */
	private int progress = 0;
	/**
	 * Set by the cancel button; the worker checks it after each chunk and stops writing.
	 */
	private boolean interceptFlag;
	private String loadPath;
	private String fileName;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int NO_SD_CARD = 3;
	private Thread fileLoadThread;
    Dialog dialogConfirm;
	public DownloadUntils(Context context) {
		mContext = context;
	}
	public void fileDownload(String path, String fileName) {
		loadPath = path;
		this.fileName = fileName;
		interceptFlag = false;
		showDownloadDialog();
	}

	/**
	 * Built with no Looper argument, so handleMessage runs on the thread that constructed this
	 * object, and the worker reaches the views only through messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				// The viewer gets a Uri parsed from the root path plus "pdf/" and the file name.
				String path=CommenUrl.rootpath+"pdf/"+fileName;
				Uri uri =Uri.parse(path);
				Intent intentpdf=new Intent(mContext,MuPDFActivity.class);
				intentpdf.setAction(Intent.ACTION_VIEW);
				intentpdf.setData(uri);
				mContext.startActivity(intentpdf);
				dialogConfirm.dismiss();
				break;
			case NO_SD_CARD:
				Toast.makeText(mContext, "没有sd卡", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private void showDownloadDialog() {
		dialogConfirm = new Dialog(mContext, R.style.MyDialog);
		dialogConfirm.setContentView(R.layout.dialog_loadfile);
		// Back key and outside touch cannot close the dialog, so the cancel button is the only way
		// to close it early.
		dialogConfirm.setCancelable(false);
		Button btnDialogCancle = dialogConfirm
				.findViewById(R.id.btnDialogCancle);
		mProgress = dialogConfirm
				.findViewById(R.id.circleProgressbar);
		TextView tvTitle=dialogConfirm.findViewById(R.id.tvTitle);
		tvTitle.setText("正在加载pdf");
		dialogConfirm.setCanceledOnTouchOutside(false);
		mProgress.setProgress(progress);
		btnDialogCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogConfirm.dismiss();
				// Cancel closes the dialog, raises the flag so the loop stops after its current
				// chunk, and deletes the partly written file.
				interceptFlag = true;
				String mSavePath = CommenUrl.rootpath+"pdf/"+fileName;
				File file = new File(mSavePath);
				if (file.exists()){
					file.delete();
				}
			}
		});

		dialogConfirm.show();
		// The dialog is shown before the thread starts, so mProgress is set by the time
		// DOWN_UPDATE messages arrive.
		downloadFile();
	}

	private void downloadFile() {
		fileLoadThread = new Thread(mDownFileRunnable);
		fileLoadThread.start();
	}

	private Runnable mDownFileRunnable = new Runnable() {
		public void run() {

			try {
				URL url = new URL(loadPath);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setReadTimeout(5 * 1000);
				con.setConnectTimeout(5 * 1000);
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestMethod("GET");
				// Identity encoding keeps the body uncompressed, so getContentLength matches the
				// bytes read, which the progress math relies on.
				con.setRequestProperty("Accept-Encoding", "identity");
				con.connect();
				int length = con.getContentLength();
				// A response other than 200 posts no message, so the dialog stays open until
				// canceled.
				if (con.getResponseCode() == 200) {
					InputStream is = con.getInputStream();

					FileOutputStream fileOutputStream = null;
					if (is != null) {
						String filePath = FileUtils.getImageRootPath(mContext, "pdf")+fileName;
						File file = new File(filePath);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int count = 0;
						do {
							int numread = is.read(buf);
							count += numread;
							// Example: 51200 bytes read of 204800 gives (51200/204800)*100 = 25.
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWN_UPDATE);
							// read returns -1 at end of stream, and this branch is the only place
							// that posts DOWN_OVER.
							if (numread <= 0) {
								mHandler.sendEmptyMessage(DOWN_OVER);
								break;
							}
							fileOutputStream.write(buf, 0, numread);
						} while (!interceptFlag);
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
				}
			} catch (Exception e) {
				// URL and I/O failures are only logged; the dialog is left open.
				e.printStackTrace();

			}
		}
	};

}
