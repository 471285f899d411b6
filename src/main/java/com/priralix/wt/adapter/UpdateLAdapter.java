/*
 * Shows each item as a one-text row. Rows are reused through ViewHolder, so inflation and view
 * lookup happen once per row.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.VersionContent;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;

import java.util.List;

/**
 * Rows of a version update's change text (VersionActivity lvUpdate). Every item must be a
 * VersionContent.
 */
public class UpdateLAdapter<T> extends CommonAdapter<T> {

	public UpdateLAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_update_content, position);
		// The cast is unchecked: an item of another type throws ClassCastException.
		VersionContent entity = (VersionContent) mDatas.get(position);
		TextView tvContent = viewHolder.getView(R.id.tv_content);
		tvContent.setText(entity.getVersionContent());
		// A recycled row comes back with its text replaced, so no earlier content stays.
		return viewHolder.getConvertView();
	}

}
