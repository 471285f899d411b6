package com.zenvoria.bjdkj.ctl;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Rows of a spinner_popwindow popup for maps with keys "id" and "name"; a row shows the name.
 */
public class SpinnerMapAdapter extends SpinnerListAdapter {

	public SpinnerMapAdapter(List<Map<String, String>> items, Context context) {
		super(items, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String getText(int position) {
		return ((Map<String, String>) getItem(position)).get("name");
	}

}
