/*
 * Draws a round progress indicator. The constructor sets up three paints sized in
 * density-independent pixels. setProgress clamps and stores the value and asks for a redraw.
 * onDraw then paints the full grey ring, the coloured arc over it and the percentage text, all
 * inside the largest square that fits from the view's top-left corner.
 */
package com.priralix.wt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a grey ring, a coloured arc for the part done and the percentage in the
 * middle. setProgress takes 0..100.
 */
public class CircleProgressView extends View {

	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(4 * density);
		ring.setColor(Color.LTGRAY);
		arc.setStyle(Paint.Style.STROKE);
		arc.setStrokeWidth(4 * density);
		arc.setColor(0xffcc0000);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(14 * density);
		text.setColor(Color.DKGRAY);
	}

	public void setProgress(int progress) {
		// Clamping keeps the sweep within 0..360 degrees: 130 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting the oval by half the stroke keeps the stroke from being cut at the view's
		// edges.
		float half = ring.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set(half, half, size - half, size - half);
		canvas.drawArc(oval, 0, 360, false, ring);
		// Starting at -90 puts the arc's start at the top; progress 25 sweeps 360*25/100 = 90
		// degrees clockwise.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, arc);
		// Shifting the baseline by half of (ascent + descent) centres the text vertically on the
		// middle.
		canvas.drawText(progress + "%", size / 2, size / 2 - (text.ascent() + text.descent()) / 2, text);
	}
}
