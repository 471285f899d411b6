package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.BitmapUtils;

import java.io.File;

/**
 * Takes a picture with the system camera into rootpath + Uid and answers its path in
 * "image_path" with RESULT_OK. A cancelled shot answers RESULT_CANCELED.
 */
public class UseCameraActivity extends Activity {

	private static final int TAKE_PICTURE = 1;

	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity was recreated while the camera was open, the shot is already under way.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
			return;
		}
		File dir = new File(CommenUrl.rootpath + getIntent().getStringExtra("Uid"));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		imagePath = new File(dir, BitmapUtils.getCurrentTime() + "camera.jpg").getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent().putExtra("image_path", imagePath));
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
