/*
 * Posts a lecture's new lstatus to the lecture-state endpoint and toasts the outcome: a success
 * message on code 1, or the server's message otherwise.
 */
package com.zenvoria.bjdkj.utils;

import android.content.Context;

import com.zenvoria.bjdkj.commen.CommenUrl;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** Sets a lecture's live state on the server (lstatus: 22 = live, 23 = ended). */
public class ChangePlayStatus {

	public void changePlayStatus(final Context context, final int lstatus, String lectureId) {
		RequestParams params = new RequestParams(CommenUrl.getLectureState());
		params.addBodyParameter("id", lectureId);
		// lstatus is sent as text, for example 23 is sent as "23".
		params.addBodyParameter("lstatus", "" + lstatus);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						// Any lstatus other than 23 shows the started message.
						ToastUtil.showToast(context, lstatus == 23 ? "直播已结束" : "直播已开始");
					} else {
						ToastUtil.showToast(context, object.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showToast(context, "服务器连接失败，请检查网络");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
