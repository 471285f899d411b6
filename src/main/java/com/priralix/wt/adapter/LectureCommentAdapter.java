/*
 * Fills one lecture comment row per list item. Rows are reused through ViewHolder, and three
 * strings are copied from the entity into their text views on every call.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.LectureComment;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;

import java.util.List;

/**
 * Live comments of a lecture: commenter name, message and time. Every item must be a
 * LectureComment.
 */
public class LectureCommentAdapter<T> extends CommonAdapter<T> {

	public LectureCommentAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView brings back its holder and the child views it already found;
		// otherwise item_lecture_comment is inflated anew.
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_lecture_comment, position);
		// The cast is unchecked, so an item of any other type throws ClassCastException here.
		LectureComment entity = (LectureComment) mDatas.get(position);
		TextView tvName = viewHolder.getView(R.id.tv_name);
		TextView tvMsg = viewHolder.getView(R.id.tv_msg);
		TextView tvTime = viewHolder.getView(R.id.tv_time);

		tvName.setText(entity.getName());
		tvMsg.setText(entity.getMsg());
		tvTime.setText(entity.getTime());

		// Returns the new or recycled row, whose texts were all overwritten above.
		return viewHolder.getConvertView();
	}

}
