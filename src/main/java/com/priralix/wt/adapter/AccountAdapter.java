/*
 * Binds AccountInfo records into item_account rows, and the type given to the constructor decides
 * how points are shown. With type 0 a row shows the record as deducted points along with the
 * product name. With any other type it shows the record as added points and hides the third text.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.AccountInfo;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;

import java.util.List;

public class AccountAdapter<T> extends CommonAdapter<T> {

	/**
	 * Set only by the constructor, so every row of one adapter uses the same layout.
	 */
	private int disType = 0;

	public AccountAdapter(Context context, List<T> mDatas, int type) {
		super(context, mDatas);
		this.disType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_account, position);
		// The cast requires every element of mDatas to be an AccountInfo, whatever T is.
		AccountInfo entity = (AccountInfo) mDatas.get(position);

		TextView tvItem01 = viewHolder.getView(R.id.tvItem01);
		TextView tvItem02 = viewHolder.getView(R.id.tvItem02);
		TextView tvItem03 = viewHolder.getView(R.id.tvItem03);
		TextView tvItem04 = viewHolder.getView(R.id.tvItem04);

		switch (disType) {
		case 0:
			// A record of 5, for example, shows as 【 -5分 】 here and as 【 +5分 】 in the other
			// branch.
			tvItem01.setText("【 -" + entity.getRecord() + "分 】");
			tvItem03.setText(entity.getPname());
			break;
		default:
			tvItem01.setText("【 +" + entity.getRecord() + "分 】");
			tvItem03.setVisibility(View.GONE);
			break;
		}

		tvItem02.setText(entity.getCreateTime());
		tvItem04.setText(entity.getName());

		return viewHolder.getConvertView();
	}
}
