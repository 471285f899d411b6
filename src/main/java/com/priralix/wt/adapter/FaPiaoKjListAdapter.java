/*
 * Fills each item_fapiao_kj_list row with eight fields of a FaPiaoKj entry, one field per text
 * view in a fixed order: name, invoice, inum, apply date, title, contact, way and address. It adds
 * no state to CommonAdapter and gets its rows through ViewHolder.get.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.FaPiaoKj;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;

import java.util.List;

public class FaPiaoKjListAdapter<T> extends CommonAdapter<T> {

	public FaPiaoKjListAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_fapiao_kj_list, position);
		// The cast requires every element of mDatas to be a FaPiaoKj, whatever T is.
		FaPiaoKj entity = (FaPiaoKj) mDatas.get(position);

		TextView tvItem01 = viewHolder.getView(R.id.tvItem01);
		TextView tvItem02 = viewHolder.getView(R.id.tvItem02);
		TextView tvItem03 = viewHolder.getView(R.id.tvItem03);
		TextView tvItem04 = viewHolder.getView(R.id.tvItem04);
		TextView tvItem05 = viewHolder.getView(R.id.tvItem05);
		TextView tvItem06 = viewHolder.getView(R.id.tvItem06);
		TextView tvItem07 = viewHolder.getView(R.id.tvItem07);
		TextView tvItem08 = viewHolder.getView(R.id.tvItem08);
		
        // Each getter's value goes straight to its view, with no formatting or fallback text.
        tvItem01.setText(entity.getName());
        tvItem02.setText(entity.getInvoice());
        tvItem03.setText(entity.getInum());
        tvItem04.setText(entity.getapplydate());
        tvItem05.setText(entity.getTitle());
        tvItem06.setText(entity.getContact());
        tvItem07.setText(entity.getWay());
        tvItem08.setText(entity.getAddress());

		return viewHolder.getConvertView();
	}

}
