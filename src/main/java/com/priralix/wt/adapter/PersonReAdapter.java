/*
 * Shows PersonReView users as rows with a name, a sex badge and an avatar, using one of two row
 * layouts chosen by the type given at construction. Type 1 rows add an icon showing whether the
 * user may talk. Each inflated row keeps its child views in a ViewHolder stored as its tag, so
 * recycled rows skip the lookups.
 */
package com.priralix.wt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.PersonReView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评论用户的Adapter
 * 
 */
public class PersonReAdapter extends BaseAdapter {

	private Context mContext;
	private List<PersonReView> mInfos;
	/**
	 * Set only by the constructor: 0 selects item_person_rev and any other value selects
	 * item_person_rev_own, but only 1 draws the talk icon.
	 */
	private int type = 0;

	public PersonReAdapter(Context context, List<PersonReView> mList, int type) {
		mContext = context;
		mInfos = mList;
		this.type = type;
	}

	@Override
	public int getCount() {
		// The row count is the size of the list given to the constructor, which is held by
		// reference, not copied.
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
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			if (type == 0) {
				convertView = View.inflate(mContext, R.layout.item_person_rev, null);
			} else {
				convertView = View.inflate(mContext, R.layout.item_person_rev_own, null);
				// Only the own layout is searched for iv_pick, so with type 0 ivPick stays null;
				// the icon code below runs only for type 1.
				viewHolder.ivPick = convertView.findViewById(R.id.iv_pick);
			}

			viewHolder.sexLin = convertView.findViewById(R.id.sexLin);
			viewHolder.nameTitle = convertView.findViewById(R.id.nameT);
			viewHolder.sexText = convertView.findViewById(R.id.sexT);
			viewHolder.mImageView = convertView.findViewById(R.id.picImg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the exact string "25" selects the 男 badge; any other value, empty included, gets
		// the 女 badge. getSexPerson must not return null, since equals is called on it.
		if (mInfos.get(position).getSexPerson().equals("25")) {
			viewHolder.sexLin.setBackgroundResource(R.drawable.person_sex_nan);
			viewHolder.sexText.setText("男");
		} else {
			viewHolder.sexLin.setBackgroundResource(R.drawable.person_sex_nv);
			viewHolder.sexText.setText("女");
		}
		// A null or empty name is shown as "***".
		if (TextUtils.isEmpty(mInfos.get(position).getNamePerson())) {
			viewHolder.nameTitle.setText("***");

		} else {
			viewHolder.nameTitle.setText(mInfos.get(position).getNamePerson());
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.person_pic) // 设置在加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.person_pic) // 设置当给定的URI为空时显示的图片
				.showImageOnFail(R.drawable.person_pic) // 设置在加载失败时显示的图片
				.cacheInMemory(true) // 设置图片在加载过程中时否在内存中缓存
				.cacheOnDisc(true) // 设置图片在加载过程中是否在磁盘上缓存
				.build();// 构建完成
		String logoUrl = "http://www.appserver.example" + mInfos.get(position).getPicPerson();
		// 使用 ImageLoader 加载图片
		ImageLoader.getInstance().displayImage(logoUrl, viewHolder.mImageView, options);

		// 说话权限，1开启，其他关闭
		if (type == 1) {
			if (mInfos.get(position).getCanTalk() == 1) {
				// 开启
				viewHolder.ivPick.setImageResource(R.drawable.icon_comment_pick);
			} else {
				// 关闭
				viewHolder.ivPick.setImageResource(R.drawable.icon_comment_unpick);
			}

		}

		return convertView;
	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated and reused when the row
	 * comes back as convertView.
	 */
	public class ViewHolder {
		ImageView mImageView;
		TextView nameTitle;
		LinearLayout sexLin;
		TextView sexText;
		TextView pickText;
		ImageView ivPick;
	}

}
