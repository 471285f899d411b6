package com.zenvoria.bjdkj.weight;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the "get verification code" button after a code was sent: while it runs the button
 * shows the seconds left and cannot be pressed again; at the end it reads "重新获取" and is enabled.
 */
public class TimeCount extends CountDownTimer {

	private final TextView view;

	public TimeCount(TextView view, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setEnabled(false);
		view.setClickable(false);
		view.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		view.setText("重新获取");
		view.setEnabled(true);
		view.setClickable(true);
	}
}
