/*
 * Binds each MySaleInfo in the shared data list to an item_my_sale row. The row shows a labelled
 * order number, source, buyer ID, product ID and purchase date, plus a price whose unit follows
 * the pay style. The picture is fetched from the server base address plus the item's image path.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.MySaleInfo;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MySaleAdapter<T> extends CommonAdapter<T> {

	public MySaleAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_my_sale, position);
		// Each element must be a MySaleInfo, or this cast throws ClassCastException.
		MySaleInfo entity = (MySaleInfo) mDatas.get(position);
		TextView tvTime = viewHolder.getView(R.id.tvTime);
		TextView tvOrderId = viewHolder.getView(R.id.tvOrderId);
		TextView tvTitle = viewHolder.getView(R.id.tvTitle);
		TextView tvPrice = viewHolder.getView(R.id.tvPrice);
		TextView tvUid = viewHolder.getView(R.id.tvUid);
		TextView tvTerminal = viewHolder.getView(R.id.tvTerminal);
		TextView tvPid = viewHolder.getView(R.id.tvPid);
		ImageView ivPic = viewHolder.getView(R.id.iv_pic);
		tvTitle.setText(entity.getTitleString());
		tvOrderId.setText("订单编号:" + entity.getOrderId());
		tvTerminal.setText("购买来源:" + entity.getTerminal());
		tvUid.setText("购买者ID:" + entity.getMid());
		tvPid.setText("ID：" + entity.getPid());
		tvTime.setText("购买日期:" + entity.getSDate());
		// Only pay styles 1 and 2 write a price: a price of 30 shows as "30 元" for style 1 and as
		// "30 积分" for style 2. Any other style leaves tvPrice untouched by this method.
		switch (entity.getPayStyle()) {
		case 1:// 单位人民币
			tvPrice.setText(entity.getPrice() + " 元");
			break;
		case 2:// 积分支付，单位积分
			tvPrice.setText(entity.getPrice() + " 积分");
			break;
		}
		String logoUrl = "http://www.appserver.example" + entity.getImageString();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 初始化 ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		imageLoader.displayImage(logoUrl, ivPic);

		return viewHolder.getConvertView();
	}

}
