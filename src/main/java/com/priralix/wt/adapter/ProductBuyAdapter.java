/*
 * Binds each ProductBuyInfo in the shared data list to an item_product_buy row with its title,
 * product ID, price text, type, expiry date and channel ID. It loads the product image from the
 * server base address plus its image path. A placeholder drawable is shown while loading, for an
 * empty URI and on failure.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.ProductBuyInfo;
import com.priralix.wt.untils.CommonAdapter;
import com.priralix.wt.untils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的订单 adapter
 * 
 */
public class ProductBuyAdapter<T> extends CommonAdapter<T> {

	public ProductBuyAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_product_buy, position);
		// Elements must be ProductBuyInfo objects, or this cast throws ClassCastException.
		ProductBuyInfo entity = (ProductBuyInfo) mDatas.get(position);
		TextView mPrice = viewHolder.getView(R.id.tv_price);
		TextView mSjId = viewHolder.getView(R.id.tv_channel);
		TextView mTitle = viewHolder.getView(R.id.tv_title);
		TextView mPId = viewHolder.getView(R.id.tv_pid);
		TextView mDate = viewHolder.getView(R.id.tv_time);
		TextView mState = viewHolder.getView(R.id.tv_type);
		ImageView mProduct = viewHolder.getView(R.id.iv_product);
		mTitle.setText(entity.getTitleString());
		mPId.setText("ID:" + entity.getPid());
		// Type 11 with payment 0 shows both units, so price "20" and point 100 give "20元/100积分";
		// the break inside the if skips the amount-only line. Every other type puts the getPName
		// text into the price field instead.
		switch (entity.getPtype()) {
		case 11:
			// 类型11：支付方式为0时同时显示金额和积分，否则只显示金额
			if (entity.getPayment() == 0) {
				mPrice.setText(entity.getPriceString() + "元/" + entity.getPoint() + "积分");
				break;
			}
			mPrice.setText(entity.getPriceString() + "元");
			break;
		default:
			mPrice.setText(entity.getPName());
			break;
		}
		mState.setText("类型:" + entity.getTypeString());
		mDate.setText("到期日: " + entity.getDate());
		mSjId.setText("频道ID:" + entity.getCid());
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.abc_ceshi1) // 设置在加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.abc_ceshi1) // 设置当给定的URI为空时显示的图片
				.showImageOnFail(R.drawable.abc_ceshi1) // 设置在加载失败时显示的图片
				.cacheInMemory(true) // 设置图片在加载过程中时否在内存中缓存
				.cacheOnDisc(true) // 设置图片在加载过程中是否在磁盘上缓存
				.build();// 构建完成
		String logoUrl = "http://www.appserver.example" + entity.getImageString();
		// 使用 ImageLoader 加载图片
		ImageLoader.getInstance().displayImage(logoUrl, mProduct, options);
		return viewHolder.getConvertView();
	}

}
