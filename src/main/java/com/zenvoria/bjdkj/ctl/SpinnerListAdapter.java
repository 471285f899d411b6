/*
 * Adapts any list to spinner popup rows. getView reuses convertView when one is given and takes
 * each row's text from getText. Subclasses override getText to show other element types, as
 * SpinnerMapAdapter does with a map's "name".
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbenex.tp.R;

import java.util.List;

/**
 * Rows of a spinner_popwindow popup, one String each (sex, attribute, status lists).
 */
public class SpinnerListAdapter extends BaseAdapter {

	private List<?> mItems;
	private Context mContext;

	public SpinnerListAdapter(List<?> items, Context context) {
		mItems = items;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(mContext, R.layout.item_spinner, null);
		}
		TextView text = view.findViewById(R.id.tv_spinner_item);
		text.setText(getText(position));
		return view;
	}

	/** The text that a row shows. */
	protected String getText(int position) {
		// The cast assumes String elements. Any other element type throws ClassCastException here
		// unless a subclass overrides this method.
		return (String) mItems.get(position);
	}

}
