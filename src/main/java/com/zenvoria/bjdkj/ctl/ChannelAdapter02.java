/*
 * Renders product entries (ChannelBean02) into item_product rows using the ViewHolder recycling
 * pattern. Each getView call sets the title, a price label chosen by property name and payment
 * mode, the category and channel lines, and a Glide-loaded cover image from the image host.
 * getCount follows the size of the backing list, which is held by reference.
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
import com.zenvoria.bjdkj.bean.ChannelBean02;

import java.util.List;

public class ChannelAdapter02 extends BaseAdapter {

	private Context mContext;
	private List<ChannelBean02> mInfos;

	public ChannelAdapter02(Context context, List<ChannelBean02> infos) {
		mContext = context;
		mInfos = infos;
	}

	@Override
	public int getCount() {
		return mInfos.size();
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
		View view = convertView;
		ViewHolder holder;
		// Child views are looked up once for each inflated row. Recycled rows reuse the holder
		// kept in their tag.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.item_product, null);
			holder = new ViewHolder();

			holder.mstate = view.findViewById(R.id.tv_state);
			holder.mtitle = view.findViewById(R.id.tv_title);
			holder.mprice = view.findViewById(R.id.tv_price);
			holder.mtype = view.findViewById(R.id.tv_type);
			holder.mlabel = view.findViewById(R.id.tv_label);
			holder.mImageView = view.findViewById(R.id.iv_product);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.mtitle.setText(mInfos.get(position).getName());
		// Only "公开" (public) entries skip pricing. Otherwise payment mode 0 shows both parts, so
		// price 8 with point 30 gives "售价：8元/30积分". Mode 1 gives "售价：8元", and any other mode gives
		// "售价：30积分".
		if (mInfos.get(position).getPropertyName().equals("公开")) {
			holder.mprice.setText("公开");
		} else {
			if (mInfos.get(position).getPayment() == 0) {
				holder.mprice.setText("售价：" + mInfos.get(position).getPrice() + "元/"
						+ mInfos.get(position).getPoint() + "积分");
			} else if (1 == mInfos.get(position).getPayment()) {
				holder.mprice.setText("售价：" + mInfos.get(position).getPrice()
						+ "元");
			} else {
				holder.mprice.setText("售价：" + mInfos.get(position).getPoint()
						+ "积分");
			}
		}

		// The category and channel values are prefixed with their labels, "产品类别：" and "所属频道：".
		holder.mtype.setText("产品类别：" + mInfos.get(position).getTypeName());
		holder.mlabel.setText("所属频道：" + mInfos.get(position).getCName());

		// The cover is always joined to the host prefix. Glide fades it in over 1000 ms, keeps the
		// memory cache enabled, and falls back to abc_ceshi1 on error.
		String logoUrl = "http://www.imagehost.example" + mInfos.get(position).getCover();
		Glide.with(mContext)
				.load(logoUrl)
				.crossFade(1000)
				.error(R.drawable.abc_ceshi1)
				.skipMemoryCache(false)
				.into(holder.mImageView);

		return view;
	}

	public class ViewHolder {
		TextView mtitle;
		TextView mprice;
		ImageView mImageView;
		TextView mlabel;
		TextView mtype;
		TextView mstate;
	}
}
