/*
 * Draws a quarter arc whose start angle moves spinSpeed degrees per frame. onDraw requests the
 * next frame itself, so the wheel turns for as long as it keeps being drawn. The package-private
 * setters let ProgressHelper restyle it.
 */
package com.priralix.wt.mysweetdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while the payment result is awaited. It turns while it is drawn, i.e. while
 * it is on screen.
 */
public class ProgressWheel extends View {

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Start angle in degrees, kept below 360 by the modulo in onDraw.
	 */
	private float angle;
	private float spinSpeed = 6f;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		barPaint.setColor(0xffcc0000);
	}

	void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	void setBarWidth(int width) {
		barPaint.setStrokeWidth(width);
		invalidate();
	}

	void setSpinSpeed(float degreesPerFrame) {
		// No redraw is requested here, because the next scheduled frame already uses the new
		// speed.
		spinSpeed = degreesPerFrame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = barPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// The arc is inset by half the stroke inside a square of the shorter side. For example,
		// 48x60 px with a 4 px stroke gives an oval from 2 to 46.
		oval.set(half, half, size - half, size - half);
		canvas.drawArc(oval, angle, 90, false, barPaint);
		// At 6 degrees per frame, a full turn takes 60 frames.
		angle = (angle + spinSpeed) % 360;
		postInvalidateOnAnimation();
	}
}
