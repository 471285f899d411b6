package com.priralix.wt.mysweetdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A tick that draws itself: startTickAnim() lets the short stroke and then the long one grow in.
 * clearAnimation() stops it where it is.
 */
public class SuccessTickView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 0 = nothing drawn, 1 = whole tick. */
	private float progress = 1f;

	public SuccessTickView(Context context) {
		this(context, null);
	}

	public SuccessTickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(0xff5ecc62);
	}

	public void startTickAnim() {
		progress = 0f;
		invalidate();
		Animation tick = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				progress = interpolatedTime;
				invalidate();
			}
		};
		tick.setDuration(750);
		tick.setStartOffset(100);
		startAnimation(tick);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// short stroke from (0.2w, 0.5h) to (0.42w, 0.72h), long one from there to (0.8w, 0.3h)
		float sx = 0.2f * w, sy = 0.5f * h, mx = 0.42f * w, my = 0.72f * h, ex = 0.8f * w, ey = 0.3f * h;
		float first = Math.min(progress / 0.35f, 1f);
		canvas.drawLine(sx, sy, sx + (mx - sx) * first, sy + (my - sy) * first, paint);
		if (progress > 0.35f) {
			float second = (progress - 0.35f) / 0.65f;
			canvas.drawLine(mx, my, mx + (ex - mx) * second, my + (ey - my) * second, paint);
		}
	}
}
