package com.priralix.wt.untils;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * Callback for MyXutils' uploads and downloads; callers override what they need. The result type
 * (String for an upload's reply, File for a download) is the type argument of the subclass.
 */
public class MyCallBack<ResultType> implements Callback.CommonCallback<ResultType> {

	@Override
	public void onSuccess(ResultType result) {
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		Log.e("MyCallBack", "request failed", ex);
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}
}
