/*
 * A popup as wide as its parent that drops below an anchor and lists the given titles as tags in a
 * TagFlowLayout. The constructor inflates the layout and attaches the selection listener once.
 * Each showPopWindow call builds a fresh adapter over the titles and then shows the popup, so the
 * list always matches the latest array.
 */
package com.zenvoria.bjdkj.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * Drop-down below the tab strip that shows every tab title in a TagFlowLayout; picking one hands its
 * index to the listener (which dismisses the popup and turns to that page).
 */
public class DownPopupWindow extends PopupWindow {

	private final LayoutInflater inflater;
	private final TagFlowLayout tags;

	public DownPopupWindow(Context context, Activity activity, TagFlowLayout.OnSelectListener listener) {
		// The content view is inflated from the activity, while the tag views are later inflated
		// from the context's inflater. Passing true makes the popup focusable.
		super(LayoutInflater.from(activity).inflate(R.layout.weight_down_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		inflater = LayoutInflater.from(context);
		tags = getContentView().findViewById(R.id.weight_down_tags);
		tags.setOnSelectListener(listener);
		setOutsideTouchable(true);
		// Together with setOutsideTouchable, a non-null background lets touches outside dismiss
		// the popup on older platform versions.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showPopWindow(String[] titles, View anchor) {
		// Replacing the adapter on every call drops the previous titles; the position reported to
		// the listener indexes into this titles array.
		tags.setAdapter(new TagAdapter<String>(titles) {
			@Override
			public View getView(FlowLayout parent, int position, String title) {
				TextView tv = (TextView) inflater.inflate(R.layout.weight_down_popup_item, parent, false);
				tv.setText(title);
				return tv;
			}
		});
		showAsDropDown(anchor);
	}
}
