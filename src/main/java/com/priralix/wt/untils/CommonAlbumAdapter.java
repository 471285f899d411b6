/*
 * Generic list adapter that leaves row binding to subclasses. getView gets a ViewHolderAlbum for
 * the row, which may reuse convertView, then passes that holder and the item at the position to
 * the abstract convert. The list is stored as given, not copied, so changes to it show after
 * notifyDataSetChanged.
 */
package com.priralix.wt.untils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAlbumAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;
	protected final int mItemLayoutId;

	public CommonAlbumAdapter(Context context, List<T> mDatas, int itemLayoutId)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public T getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolderAlbum viewHolder = getViewHolder(position, convertView,
				parent);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();

	}

	private ViewHolderAlbum getViewHolder(int position, View convertView,
			ViewGroup parent)
	{
		return ViewHolderAlbum.get(mContext, convertView, parent, mItemLayoutId,
				position);
	}

	/**
	 * Subclasses fill the holder's views from the item here; it runs on every getView call, for
	 * new and recycled rows alike.
	 */
	public abstract void convert(ViewHolderAlbum helper, T item);

}
