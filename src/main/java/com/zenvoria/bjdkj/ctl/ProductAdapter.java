/*
 * Binds ProductInfo entries into item_product rows using the ViewHolder recycling pattern. getView
 * sets the title and a price label chosen by type and payment mode. It also sets a check-state
 * line whose click handler depends on the check code, the category and channel lines, and a
 * Glide-loaded image. The position parameter is final so the state view's click listener can look
 * up its entry when tapped.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.ProductInfo;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductInfo> mInfos;

	public ProductAdapter(Context context, List<ProductInfo> infos) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Inflation and the child lookups happen only when no recycled row is passed in. Otherwise
		// the holder comes back from the tag.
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

		holder.mstate.setText(mInfos.get(position).getTypeString());
		holder.mtitle.setText("ID:" + mInfos.get(position).getTitleString());
		holder.mtitle.setText(mInfos.get(position).getTitleString());
		// A "公开" (public) type always shows "售价：0元/0积分". Otherwise payment type 0 shows both
		// parts, so price 15 with point 40 gives "售价：15元/40积分". Type 1 gives "售价：15元", and any
		// other type gives "售价：40积分".
		if (mInfos.get(position).getTypeString().equals("公开")) {
			holder.mprice.setText("售价：0元/0积分");
		} else {
			if (mInfos.get(position).getPaymentType() == 0) {
				holder.mprice.setText("售价：" + mInfos.get(position).getPriceString() + "元/"
						+  mInfos.get(position).getPoint() + "积分");
			} else if (mInfos.get(position).getPaymentType() == 1) {
				holder.mprice.setText("售价：" + mInfos.get(position).getPriceString()+ "元");
			} else {
				holder.mprice.setText("售价：" + mInfos.get(position).getPoint() + "积分");
			}
		}
		// A check state of 20 means rejected: tapping the state shows the reject reason
		if (mInfos.get(position).getIscheck() == 20) {
			holder.mstate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The entry is read at tap time, so the toast shows the reason for whatever
					// entry is at that position when the user taps.
					Toast.makeText(mContext, mInfos.get(position).getRejectReason(), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Clearing the listener is needed because rows are recycled. Otherwise a row that once
			// showed a rejected product would keep its toast for the next entry bound to it.
			holder.mstate.setOnClickListener(null);
		}
		
		holder.mstate.setText(mInfos.get(position).getIscheckName());

		holder.mtype.setText("产品类别：" + mInfos.get(position).getTypeString());
		holder.mlabel.setText("所属频道：" + mInfos.get(position).getChannelString());

		// The image path is always joined to the host prefix. Glide fades the image in over 1000
		// ms, keeps the memory cache enabled, and shows abc_ceshi1 on failure.
		String logoUrl = "http://www.imagehost.example" + mInfos.get(position).getImageString();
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
