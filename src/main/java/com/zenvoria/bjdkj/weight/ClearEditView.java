/*
 * Adds a clear icon to the right end of an EditText that shows only while the field holds text,
 * and empties the field when a touch is released over it. Each constructor runs init, which sizes
 * the icon from the text size and installs a watcher that toggles the icon after every edit.
 * onTouchEvent recognises the icon by whether the right compound drawable is set and where the
 * finger lifted.
 */
package com.zenvoria.bjdkj.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear (x) icon at its right end while it holds text; touching the icon empties
 * the field.
 */
public class ClearEditView extends EditText {

	private Drawable clearIcon;

	public ClearEditView(Context context) {
		super(context);
		init();
	}

	public ClearEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is a square 1.2 times the text size, for example 40 px text gives (int) 48.0 =
		// 48 px; setBounds is needed because setCompoundDrawables draws with the bounds already
		// set.
		int size = (int) (getTextSize() * 1.2f);
		clearIcon.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showClearIcon(s.length() > 0);
			}
		});
		// Text set from XML arrives in the super constructor before the watcher exists, so the
		// initial state is set here.
		showClearIcon(length() > 0);
	}

	private void showClearIcon(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Only the right slot (index 2) changes; left, top and bottom drawables are kept, and
		// onTouchEvent tests that same slot.
		setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon occupies x from width minus total right padding to width minus plain right
		// padding, for example width 500, padding 10, total 70 gives 430 to 490; only ACTION_UP
		// there is consumed.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
