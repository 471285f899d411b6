/*
 * Wraps the system input method service for a single keyboard action.
 */
package com.priralix.wt.untils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

	/** Hides the soft keyboard opened for editText. */
	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null; then nothing is hidden.
		if (imm != null) {
			// Flag 0 hides the keyboard whichever way it was shown.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
