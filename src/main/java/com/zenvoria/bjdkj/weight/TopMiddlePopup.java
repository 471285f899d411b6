package com.zenvoria.bjdkj.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbenex.tp.R;

/**
 * A small popup under the title with one entry; tapping the entry calls the given listener (which
 * dismisses the popup itself).
 */
public class TopMiddlePopup extends PopupWindow {

	public TopMiddlePopup(Context context, View.OnClickListener listener, String itemText) {
		super(LayoutInflater.from(context).inflate(R.layout.weight_top_middle_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView entry = getContentView().findViewById(R.id.weight_popup_item);
		entry.setText(itemText);
		entry.setOnClickListener(listener);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
