/*
 * Shows each FaPiaoObject in an item_fapiao_list row with its name, header, address and phone. The
 * entry's pick flag decides the row background. Selection lives on the entities, so the highlight
 * follows those flags each time a row is bound.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.FaPiaoObject;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;

import java.util.List;

public class FaPiaoListAdapter<T> extends CommonAdapter<T> {

	public FaPiaoListAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_fapiao_list, position);
		// The cast requires every element of mDatas to be a FaPiaoObject, whatever T is.
		FaPiaoObject entity = (FaPiaoObject) mDatas.get(position);
		TextView nameTitle = viewHolder.getView(R.id.nameFP);
		TextView taiTouText = viewHolder.getView(R.id.tx_taiTou);
		TextView addressText = viewHolder.getView(R.id.tx_addre);
		TextView phoneText = viewHolder.getView(R.id.tx_phone);
		
		LinearLayout ll_bg = viewHolder.getView(R.id.ll_bg);
		// Both branches set a background, so a recycled row never keeps the highlight of the entry
		// it showed before.
		if (entity.getIsPick()) {
			ll_bg.setBackgroundResource(R.drawable.fp_diceng_pick);
		} else {
			ll_bg.setBackgroundResource(R.drawable.fpbai_diceng);
		}

		nameTitle.setText(entity.getName());
		taiTouText.setText(entity.getTaiTou());
		addressText.setText(entity.getAddress());
		phoneText.setText(entity.getPhone());
		
		return viewHolder.getConvertView();
	}
}
