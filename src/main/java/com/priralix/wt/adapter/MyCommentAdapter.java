/*
 * Binds each LectureComment in the shared data list to an item_my_comment row. It fills in the
 * title, time, message and a labelled lecture ID, then loads the lecture picture through the
 * Universal Image Loader singleton, using the server base address joined with the comment's
 * picture path.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.LectureComment;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MyCommentAdapter<T> extends CommonAdapter<T> {

	public MyCommentAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_my_comment, position);
		// The list is typed T, but each element must be a LectureComment or this cast throws
		// ClassCastException.
		LectureComment entity = (LectureComment) mDatas.get(position);
		TextView tvTime = viewHolder.getView(R.id.tv_time);
		TextView tvLid = viewHolder.getView(R.id.tv_lid);
		TextView tvTitle = viewHolder.getView(R.id.tv_title);
		TextView tvComment = viewHolder.getView(R.id.tv_comment);
		
		ImageView ivPic = viewHolder.getView(R.id.iv_pic);
		
		tvTitle.setText(entity.getComLname());
		tvTime.setText(entity.getTime());
		tvComment.setText(entity.getMsg());
		tvLid.setText("讲座ID:" + entity.getComLid());
		String logoUrl = "http://www.appserver.example" + entity.getComPic();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 初始化 ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		imageLoader.displayImage(logoUrl, ivPic);
		
		return viewHolder.getConvertView();
	}

}
