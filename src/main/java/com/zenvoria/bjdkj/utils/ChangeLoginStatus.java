package com.zenvoria.bjdkj.utils;

import android.content.Context;

/**
 * Records the sign-in state (1 = signed in) and whose it is, next to the user kept by DataUtil,
 * so that DataUtil.removeAll() on sign-out clears it too. The backend has no endpoint for it.
 */
public class ChangeLoginStatus {

	public void changeLoginStatus(Context context, int status, String userId) {
		context.getSharedPreferences(DataUtil.FILE, Context.MODE_PRIVATE).edit()
				.putInt("loginStatus", status).putString("loginUser", userId).commit();
	}
}
