/*
 * Binds image file names from one folder into album grid items. Each item first shows a
 * placeholder, then the image at dirPath/name, and carries that full path as its tag for the
 * shared click listener. The static mSelectedImage list is shared by every instance.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evbenex.tp.R;
import com.priralix.wt.untils.CommonAlbumAdapter;
import com.priralix.wt.untils.ViewHolderAlbum;

import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends CommonAlbumAdapter<String> {

	/**
	 * 文件夹路径
	 */
	private String mDirPath;

	private View.OnClickListener myItemListener;

	/**
	 * Static, so it outlives any single adapter instance.
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath,
			View.OnClickListener myItemListener) {
		super(context, mDatas, itemLayoutId);

		this.mDirPath = dirPath;
		this.myItemListener = myItemListener;
	}

	@Override
	public void convert(final ViewHolderAlbum helper, final String item) {
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		ImageView mImageView = helper.getView(R.id.id_item_image);
		// The tag gives the listener the full path of the tapped file.
		mImageView.setTag(mDirPath + "/" + item);
		mImageView.setOnClickListener(myItemListener);
	}

}
