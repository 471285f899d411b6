/*
 * Renders lecture entries (ChannelBean01) into item_channel_01 rows using the ViewHolder recycling
 * pattern. getView copies the title, channel name, person name, start time, status, head count and
 * ID into text views. It builds a price label from the entry's type name and payment mode, then
 * loads the logo with Glide from a fixed image host. getCount follows the size of the backing
 * list, which is held by reference.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.ChannelBean01;

import java.util.List;

public class ChannelAdapter01 extends BaseAdapter {

	private Context context;
	private List<ChannelBean01> infos;

	public ChannelAdapter01(Context context, List<ChannelBean01> infos) {
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// Rows are inflated and searched only when no recycled view is passed in. Recycled rows
		// carry their holder in the tag set below.
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_channel_01, null);
			holder = new ViewHolder();
			holder.mChanel = (TextView) view
					.findViewById(R.id.tv_lecture_channel);
			holder.mPerson = (TextView) view
					.findViewById(R.id.tv_lecture_person);
			holder.mTitle = view.findViewById(R.id.tv_lecture_title);
			holder.mState = view.findViewById(R.id.tv_lecture_state);
			holder.mPrice = view.findViewById(R.id.tv_lecture_price);
			holder.mTime = view.findViewById(R.id.tv_lecture_time);
			holder.mNum = view.findViewById(R.id.tv_lecture_num);
			holder.mLid = view.findViewById(R.id.tv_lecture_lid);
			holder.mPic = view.findViewById(R.id.iv_lecture);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.mTitle.setText(infos.get(position).getName());
		holder.mChanel.setText(infos.get(position).getCName());
		holder.mPerson.setText(infos.get(position).getTName());
		holder.mTime.setText(infos.get(position).getStime());
		holder.mState.setText(infos.get(position).getLstatusName());
		// The count is followed by the unit "人", so 12 is shown as "12人".
		holder.mNum.setText(infos.get(position).getCount() + "人");
		holder.mLid.setText("ID:" + infos.get(position).getLid());
		// Public ("公开") and private ("私密") entries show only their type name, and every other type
		// shows a price. Each branch writes mPrice, so no stale price survives on a recycled row.
		if (infos.get(position).getPtypeName().equals("公开")) {
			holder.mPrice.setText("公开");
		} else if (infos.get(position).getPtypeName().equals("私密")) {
			holder.mPrice.setText("私密");
		} else {
			// Payment mode 0 shows money and points: price 10 with point 50 gives "售价：10元/50积分".
			// Mode 1 shows money only ("售价：10元"), and any other value shows points only
			// ("售价：50积分").
			if (infos.get(position).getPayment() == 0) {
				holder.mPrice.setText("售价：" + infos.get(position).getPrice()
						+ "元/" + infos.get(position).getPoint() + "积分");
			} else if (infos.get(position).getPayment() == 1) {
				holder.mPrice.setText("售价：" + infos.get(position).getPrice()
						+ "元");
			} else {
				holder.mPrice.setText("售价：" + infos.get(position).getPoint()
						+ "积分");
			}
		}

		// Here the logo is always treated as a path on the image host, with no check for an
		// existing "http" prefix.
		String logoUrl = "http://www.imagehost.example" + infos.get(position).getLogo();
		// Glide fades the image in over 1000 ms, keeps its memory cache enabled, and shows
		// abc_ceshi1 if the load fails.
		Glide.with(context)
				.load(logoUrl)
				.crossFade(1000)
				.error(R.drawable.abc_ceshi1)
				.skipMemoryCache(false)
				.into(holder.mPic);

		return view;
	}

	public class ViewHolder {
		TextView mTitle;
		TextView mPerson;
		TextView mChanel;
		TextView mState;
		TextView mPrice;
		TextView mTime;
		TextView mNum;
		TextView mLid;
		ImageView mPic;
	}

}
