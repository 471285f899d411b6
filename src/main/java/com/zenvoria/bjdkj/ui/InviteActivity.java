/*
 * Fetches the signed-in user's profile from getUserInfo and shows its "yqm" field as the invite
 * code. A loading dialog covers the request, and it is closed in both the success and the error
 * callback. If the server returns any code other than 1, its message is shown as a toast.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 邀请好友: shows the user's own invite code (yqm), which a friend enters when registering.
 */
public class InviteActivity extends Activity {

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@ViewInject(R.id.tv_invite_code)
	TextView mCodeTextView;

	Loadding loadding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		mtitleTextView.setText("邀请好友");
		loadding = new Loadding(this);
		// The code is fetched again each time the activity is created.
		getData();
	}

	private void getData() {
		loadding.show("正在获取邀请码...");
		RequestParams params = new RequestParams(CommenUrl.getUserInfo());
		// The id is "" when nobody is signed in, and it is sent unchanged.
		params.addBodyParameter("id", new DataUtil(this).getUser());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The dialog closes before parsing, so a malformed reply cannot leave it open.
				loadding.close();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						mCodeTextView.setText(jsonObject.getJSONObject("data").getString("yqm"));
					} else {
						ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					// A parse failure shows no toast and leaves the code view as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				ToastUtils.showShort(getApplicationContext(), "服务器连接失败，请检查网络");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Event(value = { R.id.iv_back }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
