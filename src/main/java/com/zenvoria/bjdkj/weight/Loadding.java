package com.zenvoria.bjdkj.weight;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.evbenex.tp.R;

/**
 * The loading dialog shown while a request runs: show(message) before the request, close() in its
 * callbacks. close() may come more than once for one show and after the screen has gone, so it does
 * nothing then.
 */
public class Loadding {

	private final Activity activity;
	private final Dialog dialog;
	private final TextView message;

	public Loadding(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity, R.style.WeightLoaddingDialog);
		dialog.setContentView(R.layout.weight_loadding);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		message = dialog.findViewById(R.id.weight_loadding_text);
	}

	public void show(String text) {
		message.setText(text);
		if (activity.isFinishing() || dialog.isShowing()) {
			return;
		}
		dialog.show();
	}

	public void close() {
		if (!dialog.isShowing()) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// the window has already left its screen
		}
	}

	public boolean isShow() {
		return dialog.isShowing();
	}
}
