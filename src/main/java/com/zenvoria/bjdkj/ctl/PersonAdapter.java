/*
 * Binds PersonInfo entries to item_parson rows using the ViewHolder recycling pattern. Each
 * getView call writes the name, ID, company and field text, then either loads the person's image
 * through Universal Image Loader or clears the ImageView. On every bind the field string is also
 * logged at info level under the tag "fieldString". getCount follows the size of the backing list,
 * which is held by reference.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.PersonInfo;

import java.util.List;

public class PersonAdapter extends BaseAdapter {

	private Context mContext;
	private List<PersonInfo> mInfos;

	public PersonAdapter(Context context, List<PersonInfo> infos) {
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
		// Only new rows are inflated and searched for their children. Recycled rows return the
		// holder saved in their tag.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.item_parson, null);
			holder = new ViewHolder();
			holder.mname = view.findViewById(R.id.tv_name);
			holder.mid = view.findViewById(R.id.tv_id);
			holder.mcompany = view.findViewById(R.id.tv_company);
			holder.mField = view.findViewById(R.id.tagview);
			holder.mImageView = view.findViewById(R.id.item_iv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.mname.setText(mInfos.get(position).getNameString());
		holder.mid.setText(mInfos.get(position).getTid());
		holder.mcompany.setText(mInfos.get(position).getCompanyString());
		
		String fieldString = mInfos.get(position).getFieldString();
		Log.i("fieldString", fieldString);
		holder.mField.setText(fieldString);
		// With no image string, the ImageView is cleared, so a recycled row drops its last picture.
		if (mInfos.get(position).getImageString() != null) {
			// The options are rebuilt per bind. abc_ceshi1 covers the stub, empty-URI and failure
			// cases, with memory and disc caching on.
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
		} else {
			ImageLoader.getInstance().displayImage(null, holder.mImageView);
		}
		return view;
	}

	public class ViewHolder {
		TextView mField;
		ImageView mImageView;
		TextView mname;
		TextView mid;
		TextView mcompany;
	}
}
