package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.SingleEntity;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;

import java.util.List;

/**
 * One-line rows of a filter popup (single_popwindow), each showing getName() of a SingleEntity.
 * Every item must be a SingleEntity.
 */
public class SingleTextAdapter<T> extends CommonAdapter<T> {

	public SingleTextAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_single_text, position);
		SingleEntity entity = (SingleEntity) mDatas.get(position);
		TextView tvName = viewHolder.getView(R.id.tv_name);
		tvName.setText(entity.getName());
		return viewHolder.getConvertView();
	}

}
