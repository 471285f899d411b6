/*
 * Binds LectureInfo entries into item_lecture rows: title, channel, teacher, start time, a state
 * label, a price label, head count, id and a logo loaded with Glide. The type given to the
 * constructor chooses which status fields make up the state label. priceState, set through
 * setPriceState, can hide the price of ptype 11 items.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbenex.tp.R;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;
import com.zenvoria.bjdkj.bean.LectureInfo;

import java.util.List;

public class LectureAdapter<T> extends CommonAdapter<T> {

	/**
	 * Kept alongside the inherited mContext and used only as the Glide context.
	 */
	private Context context;
	private int disType = 0;
	/**
	 * 0 shows prices; any other value makes the price of ptype 11 items invisible.
	 */
	private int priceState = 0;

	public LectureAdapter(Context context, int type, List<T> mDatas) {
		super(context, mDatas);
		this.disType = type;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_lecture, position);
		LectureInfo entity = (LectureInfo) mDatas.get(position);

		TextView mTitle = viewHolder.getView(R.id.tv_lecture_title);
		TextView mChanel = viewHolder.getView(R.id.tv_lecture_channel);
		TextView mPerson = viewHolder.getView(R.id.tv_lecture_person);
		TextView mTime = viewHolder.getView(R.id.tv_lecture_time);
		TextView mState = viewHolder.getView(R.id.tv_lecture_state);
		TextView mPrice = viewHolder.getView(R.id.tv_lecture_price);
		TextView mNum = viewHolder.getView(R.id.tv_lecture_num);
		TextView mLid = viewHolder.getView(R.id.tv_lecture_lid);
		ImageView mPic = viewHolder.getView(R.id.iv_lecture);

		mTitle.setText(entity.getName());
		mChanel.setText(entity.getcName());
		mPerson.setText(entity.gettName());
		mTime.setText(entity.getStime());

		// Type 0 always shows lstatusName. Type 46 shows lstatusName only when the status is 报名成功,
		// and otherwise the status text. Other types show lstatusName only when ischeck is 19, and
		// otherwise ischeckName.
		if (disType == 0) {
			mState.setText(entity.getLstatusName());
		} else if (disType == 46) {
			if (entity.getStatus().equals("报名成功")) {
				mState.setText(entity.getLstatusName());
			} else {
				mState.setText(entity.getStatus());
			}
		} else {
			if (entity.getIscheck() == 19) {
				mState.setText(entity.getLstatusName());
			} else {
				mState.setText(entity.getIscheckName());
			}
		}

		// Reset to visible on every bind, because a recycled row may have been made invisible
		// below.
		mPrice.setVisibility(View.VISIBLE);
		switch (entity.getPtype()) {
		case 11:
			if (priceState == 0) {
				// Payment 0 shows both prices, so a price of 99 with 500 points reads ￥99/500积分.
				// Payment 1 shows only the money price, and any other payment only the points.
				if (entity.getPayment() == 0) {
					mPrice.setText("￥" + entity.getPrice() + "/" + entity.getPoint() + "积分");
				} else if (entity.getPayment() == 1) {
					mPrice.setText("￥" + entity.getPrice());
				} else {
					mPrice.setText(entity.getPoint() + "积分");
				}
			} else {
				mPrice.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Other ptypes show their type name instead of a price.
			mPrice.setText(entity.getPtypeName());
			break;
		}

		mNum.setText(entity.getCount() + "人");

		mLid.setText("ID:" + entity.getLid());

		// The logo field holds a path, and the host is prefixed to it here.
		String logoUrl = "http://www.media-site.example" + entity.getLogo();
		// Falls back to abc_ceshi1 when loading fails, with a 1000 ms cross-fade.
		Glide.with(context).load(logoUrl).crossFade(1000).error(R.drawable.abc_ceshi1).skipMemoryCache(false).into(mPic);

		return viewHolder.getConvertView();
	}

	public void setPriceState(int priceState) {
		this.priceState = priceState;
	}

}
