package com.priralix.wt.mysweetdialog;

import android.content.Context;

/**
 * Gives a ProgressWheel the look of this app's dialogs: bar colour, bar width and spin speed.
 */
public class ProgressHelper {

	private final int barColor = 0xffcc0000;
	private final int barWidth;
	private final float spinSpeed = 6f;

	public ProgressHelper(Context context) {
		barWidth = (int) (3 * context.getResources().getDisplayMetrics().density);
	}

	public void setProgressWheel(ProgressWheel progressWheel) {
		progressWheel.setBarColor(barColor);
		progressWheel.setBarWidth(barWidth);
		progressWheel.setSpinSpeed(spinSpeed);
	}
}
