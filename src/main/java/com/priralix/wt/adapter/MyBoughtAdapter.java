/*
 * Lists purchased MyBoughtInfo items in item_my_product rows with name, channel, price or points,
 * start date, type name and a remote image loaded by Universal Image Loader. hasPick, set through
 * setHasPick, turns on a pick icon whose image follows each entity's pick flag. The button in each
 * row carries its entity as a tag and shares the listener passed to the constructor.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.MyBoughtInfo;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MyBoughtAdapter<T> extends CommonAdapter<T> {

	/**
	 * 0 hides the pick icon and 1 shows it; other values leave its visibility unchanged.
	 */
	private int hasPick = 0;
	private View.OnClickListener myItemListener;

	public MyBoughtAdapter(Context context, List<T> mDatas, View.OnClickListener listener) {
		super(context, mDatas);
		this.myItemListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_my_product, position);
		// The cast requires every element of mDatas to be a MyBoughtInfo, whatever T is.
		MyBoughtInfo entity = (MyBoughtInfo) mDatas.get(position);

		TextView tv_name = viewHolder.getView(R.id.tv_name);
		TextView tv_cName = viewHolder.getView(R.id.tv_cName);
		TextView tv_price = viewHolder.getView(R.id.tv_price);
		TextView tv_time = viewHolder.getView(R.id.tv_time);
		TextView tv_state = viewHolder.getView(R.id.tv_state);
		TextView tv_button = viewHolder.getView(R.id.tv_button);
		ImageView ivIcon = viewHolder.getView(R.id.iv_product);
		ImageView iv_pick = viewHolder.getView(R.id.iv_pick);

		tv_name.setText(entity.getTitleString());
		tv_cName.setText("频道名称:" + entity.getCName());
		// Pay style 1 shows money, for example 价格:30元; any other style shows points.
		if (entity.getPayStyle() == 1) {
			tv_price.setText("价格:" + entity.getPrice() + "元");
		} else { 
			tv_price.setText("价格:" + entity.getPoint() + "积分");
		}
		tv_time.setText(entity.getSDate());
		tv_state.setText(entity.getTypeName());

		switch (hasPick) {
		case 0:
			iv_pick.setVisibility(View.GONE);
			break;
		case 1:
			iv_pick.setVisibility(View.VISIBLE);
			if (entity.getIsPick()) {
				iv_pick.setImageResource(R.drawable.order_pick);
			} else {
				iv_pick.setImageResource(R.drawable.order_unpick);
			}
			break;
		}

		// The image field holds a path, and the host is prefixed to it here.
		String logoUrl = "http://www.media-site.example" + entity.getImageString();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The singleton loader is initialised with the default configuration before every display
        // call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        imageLoader.displayImage(logoUrl,ivIcon);

		// The tag hands the listener the row's entity, so a click needs no position lookup.
		tv_button.setTag(entity);
		tv_button.setOnClickListener(myItemListener);

		return viewHolder.getConvertView();
	}

	public void setHasPick(int hasPick) {
		this.hasPick = hasPick;
	}
	
}
