package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.adapter.MyAdapter;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Album picker for the avatar: shows the pictures of the device folder that holds the most of
 * them. A tapped picture goes to CropPicActivity as JPEG bytes ("bitmap") with "Uid";
 * CropPicActivity finishes this screen through instance after a successful upload.
 */
public class OpenAlbunActivity extends Activity {

	public static Activity instance;

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@ViewInject(R.id.id_gridView)
	GridView mGridView;

	@ViewInject(R.id.tv_empty)
	TextView mEmptyView;

	private String Uid;
	/** Folder shown in the grid, and the file names in it. */
	private String mDirPath;
	private List<String> mImgs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_albun);
		x.view().inject(this);
		instance = this;
		mtitleTextView.setText("选择图片");
		Uid = getIntent().getStringExtra("Uid");
		getImages();
		mGridView.setEmptyView(mEmptyView);
		mGridView.setAdapter(new MyAdapter(this, mImgs, R.layout.item_album_grid, mDirPath,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toCrop((String) v.getTag());
					}
				}));
	}

	/**
	 * Reads the JPEG/PNG pictures from the media store, newest first, groups them by folder and
	 * keeps the folder with the most pictures.
	 */
	private void getImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		Map<String, List<String>> dirs = new LinkedHashMap<String, List<String>>();
		while (cursor.moveToNext()) {
			File file = new File(cursor.getString(0));
			List<String> names = dirs.get(file.getParent());
			if (names == null) {
				names = new ArrayList<String>();
				dirs.put(file.getParent(), names);
			}
			names.add(file.getName());
		}
		cursor.close();
		for (Map.Entry<String, List<String>> entry : dirs.entrySet()) {
			if (entry.getValue().size() > mImgs.size()) {
				mDirPath = entry.getKey();
				mImgs = entry.getValue();
			}
		}
	}

	private void toCrop(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = BitmapUtils.getZoomScale(path);
		Bitmap photo = BitmapFactory.decodeFile(path, options);
		if (photo == null) {
			ToastUtils.showShort(getApplicationContext(), "图片读取失败");
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		Intent intent = new Intent(OpenAlbunActivity.this, CropPicActivity.class);
		intent.putExtra("bitmap", baos.toByteArray());
		intent.putExtra("Uid", Uid);
		startActivity(intent);
	}

	@Event(value = { R.id.iv_back }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
