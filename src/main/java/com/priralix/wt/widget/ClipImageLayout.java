/*
 * Lets the user frame part of a bitmap under a fixed square. One shared Matrix maps the bitmap
 * into the child ImageView. fitToFrame resets it when a bitmap is set or the size changes, drags
 * and pinches add translations and scales to it, and clip inverts it to find which bitmap pixels
 * lie under the frame. dispatchDraw paints the shade and the border after the child has drawn. The
 * frame is recomputed from the current size on each use, so it stays centred after a resize.
 */
package com.priralix.wt.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Picture cropper: the picture can be moved with one finger and zoomed with two under a square
 * frame in the middle; clip() returns the part of the picture inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final Paint framePaint = new Paint();
	private final Paint shadePaint = new Paint();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Gap in pixels between the frame and the shorter edge: 20dp is 40px at density 2.
	 */
	private final int margin;
	private Bitmap bitmap;
	private float lastX, lastY;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		margin = (int) (20 * getResources().getDisplayMetrics().density);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		framePaint.setColor(Color.WHITE);
		shadePaint.setColor(0x99000000);
		setWillNotDraw(false);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling around the focus point keeps the spot between the fingers in place while
				// zooming.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				imageView.setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		fitToFrame();
	}

	/** The square frame, in this view's coordinates. */
	private Rect frame() {
		// Example: a 1080x1920 view with a margin of 40 gives side 1000, left 40 and top 460.
		int side = Math.min(getWidth(), getHeight()) - 2 * margin;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** Scales the picture so that it just covers the frame, centred on it. */
	private void fitToFrame() {
		// Before layout the width is 0 and the frame would have a negative side. onSizeChanged
		// calls this again once the size is known.
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		Rect f = frame();
		// Using max rather than min makes the picture cover the frame. A 2000x1000 bitmap under a
		// 1000 frame gets max(0.5, 1.0) = 1.0: its height fills the frame and its width overflows
		// on both sides.
		float scale = Math.max((float) f.width() / bitmap.getWidth(), (float) f.height() / bitmap.getHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		// Shifts the scaled bitmap so that its centre lands on the frame's centre.
		matrix.postTranslate(f.centerX() - bitmap.getWidth() * scale / 2, f.centerY() - bitmap.getHeight() * scale / 2);
		imageView.setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToFrame();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the scale detector first so it can follow pinches. The drag below is
		// skipped while a pinch is in progress.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				imageView.setImageMatrix(matrix);
			}
			// Updating the last point even when no drag was applied keeps the next one-finger move
			// from jumping by the distance covered during a pinch.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getWidth() == 0) {
			return;
		}
		Rect f = frame();
		// Four rectangles around the frame shade everything except the frame itself, so the
		// picture inside it stays unshaded.
		canvas.drawRect(0, 0, getWidth(), f.top, shadePaint);
		canvas.drawRect(0, f.bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, f.top, f.left, f.bottom, shadePaint);
		canvas.drawRect(f.right, f.top, getWidth(), f.bottom, shadePaint);
		canvas.drawRect(f, framePaint);
	}

	/**
	 * The part of the picture under the frame, as a new bitmap. Before the view has a size, the
	 * centred square of the picture.
	 */
	public Bitmap clip() {
		Rect src;
		if (getWidth() == 0) {
			// Without a size there is no frame to map, so the centred square is used. An 800x600
			// bitmap gives side 600 and src (100, 0, 700, 600).
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			src = new Rect((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, 0, 0);
			src.right = src.left + side;
			src.bottom = src.top + side;
		} else {
			Matrix inverse = new Matrix();
			// Inverting the display matrix maps the frame from view coordinates back to bitmap
			// pixels.
			matrix.invert(inverse);
			RectF r = new RectF(frame());
			inverse.mapRect(r);
			// Clamped to the bitmap's bounds because after dragging or zooming out the picture may
			// cover only part of the frame.
			src = new Rect(Math.max(0, Math.round(r.left)), Math.max(0, Math.round(r.top)),
					Math.min(bitmap.getWidth(), Math.round(r.right)), Math.min(bitmap.getHeight(), Math.round(r.bottom)));
			// When the frame misses the picture entirely, the whole bitmap is returned.
			if (src.width() <= 0 || src.height() <= 0) {
				src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
		}
		// always a new bitmap: the caller recycles what it gets, the shown picture must stay
		Bitmap clipped = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
		new Canvas(clipped).drawBitmap(bitmap, src, new Rect(0, 0, src.width(), src.height()), null);
		return clipped;
	}
}
