/*
 * Binds a list of ChannelInfo entries to item_channel rows for a list view. getCount follows the
 * size of the backing list, which is held by reference and not copied. getView fills one row with
 * the channel's ID, name, description and label, then starts an asynchronous Universal Image
 * Loader request for its picture. A row's child views are found once, kept in a ViewHolder, and
 * stored as the row's tag so a recycled row skips the lookups.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.ChannelInfo;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelInfo> mInfos;

	public ChannelAdapter(Context context, List<ChannelInfo> infos) {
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
		// A null convertView means the list has no recycled row to offer, so a row is inflated and
		// its children are looked up once. Otherwise the holder is read back from the tag that was
		// set when that row was first built.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.item_channel, null);
			holder = new ViewHolder();

			holder.mchannelId = view.findViewById(R.id.tv_channelId);
			holder.mtitle = view.findViewById(R.id.tv_channel_title);
			holder.mdescription = view.findViewById(R.id.tv_description);
			holder.mlabel = view.findViewById(R.id.tv_label);
			holder.mImageView = view.findViewById(R.id.item_iv);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.mchannelId.setText("ID:" + mInfos.get(position).getCid() + "");
		holder.mtitle.setText(mInfos.get(position).getNameString());
		holder.mdescription.setText(mInfos.get(position).getDescriptionString());
		holder.mlabel.setText(mInfos.get(position).getLabelString());

		// The options are rebuilt on every bind. The same abc_ceshi1 drawable covers loading, an
		// empty URI and failure, and both memory and disc caches are on.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.abc_ceshi1) // 初始图片
				.showImageForEmptyUri(R.drawable.abc_ceshi1)// uri空
				.showImageOnFail(R.drawable.abc_ceshi1)// 失败
				.cacheInMemory(true) // 开启内存缓存
				.cacheOnDisc(true) // 开启Sd卡缓存
				.build(); // 创建对象

		String image = mInfos.get(position).getImageString();
		if (!image.startsWith("http")) {
			image = "http://www.imagehost.example" + image;
		}
		ImageLoader.getInstance().displayImage(image, holder.mImageView,
				options); // 加载图片
		return view;
	}

	public class ViewHolder {
		ImageView mImageView;
		TextView mchannelId;
		TextView mtitle;
		TextView mdescription;
		TextView mlabel;
	}
}
