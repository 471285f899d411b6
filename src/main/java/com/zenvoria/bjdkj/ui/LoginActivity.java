/*
 * Signs the user in. The phone and password are checked locally, then posted to the login
 * endpoint. On code 1, the returned id and mid are stored with DataUtil, the login status is set
 * to 1, the screen returns result 3 and finishes. When type is 1, FirstInformationActivity is
 * started first. The WeChat button fetches the profile through UMShareAPI and hands it to
 * TiedInfoActivity. The static activity field lets other screens close this one.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.entity.WeiXinInfo;
import com.priralix.wt.ui.TiedInfoActivity;
import com.priralix.wt.untils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.ChangeLoginStatus;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.Map;

/**
 * 登录. Logs in by phone and password, or with WeChat (the WeChat profile goes to TiedInfoActivity as
 * "weixinInfo", to be bound to a phone account there); leads on to RegisterActivity and
 * ForgetPasswordActivity.
 */
public class LoginActivity extends Activity {
	/**
	 * Holds the most recently created instance; GetPathActivity and TiedInfoActivity finish it.
	 */
	public static Activity activity;

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@ViewInject(R.id.et_phone)
	EditText mPhoneEditText;

	@ViewInject(R.id.et_password)
	EditText mPassEditText;

	/**
	 * Shown while the login request runs; both callbacks close it first.
	 */
	Loadding loadding;

	/**
	 * 1 = opened by GetPathActivity right after registering: this first login goes on to
	 * FirstInformationActivity (完善个人信息).
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActivityControl.addActivity(this);
		activity = this;
		x.view().inject(this);
		loadding = new Loadding(this);
		// Defaults to 0 when the starter passed no "type" extra, so the normal login path is
		// taken.
		type = getIntent().getIntExtra("type", 0);
		mtitleTextView.setText("登 录");
	}

	@Event(value = { R.id.iv_back, R.id.btn_login, R.id.tv_register,
			R.id.tv_forget, R.id.tv_weixin }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_login:
			// Both inputs are trimmed, so surrounding spaces count against neither length check.
			String phone = mPhoneEditText.getText().toString().trim();
			String password = mPassEditText.getText().toString().trim();
			// Only the length is checked, not whether every character is a digit. For example, a
			// 10-character number is rejected.
			if (phone.length() != 11) {
				ToastUtils.showShort(getApplicationContext(), "手机号输入有误，请重新输入");
			} else if (password.length() < 6 || password.length() > 20) {
				ToastUtils.showShort(getApplicationContext(), "密码输入有误，请重新输入");
			} else {
				login(phone, password);
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.tv_weixin:
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					WeiXinInfo info = new WeiXinInfo();
					// Each field is read from the profile map by key; a missing key gives null.
					info.setUnionid(data.get("unionid"));
					info.setOpenid(data.get("openid"));
					info.setName(data.get("nickname"));
					info.setGender(data.get("sex"));
					info.setPicUrl(data.get("headimgurl"));
					startActivity(new Intent(LoginActivity.this, TiedInfoActivity.class).putExtra("weixinInfo", info));
				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					ToastUtils.showShort(getApplicationContext(), "微信登录失败");
				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					ToastUtils.showShort(getApplicationContext(), "已取消微信登录");
				}
			});
			break;
		default:
			break;
		}
	}

	private void login(String phone, String password) {
		loadding.show("正在登录...");
		RequestParams params = new RequestParams(CommenUrl.getLogin());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The dialog closes before parsing, so it disappears whatever the reply holds.
				loadding.close();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						// If id or mid is missing, getString throws. The catch below then runs,
						// nothing is stored, and the screen stays open.
						String id = data.getString("id");
						String mid = data.getString("mid");
						// Both writes go to the DataUtil preferences file, so a later
						// DataUtil.removeAll() clears them together.
						new DataUtil(getApplicationContext()).writeUser(id, mid);
						new ChangeLoginStatus().changeLoginStatus(getApplicationContext(), 1, id);
						ToastUtils.showShort(getApplicationContext(), "登录成功");
						if (type == 1) {
							// This activity is started before finish(), so it appears once the
							// login screen closes.
							startActivity(new Intent(LoginActivity.this, FirstInformationActivity.class));
						}
						// MainActivity.onActivityResult reads the result code as the tab to show:
						// 3 = 我的 (UserFragment opens this screen for a result after logout).
						setResult(3);
						finish();
					} else {
						// Any code other than 1 shows the server's message, and the user can try
						// again.
						ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));
					}
				} catch (JSONException e) {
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

	@Override
	public void onBackPressed() {
		// Closing by Back sets no result, so the caller receives RESULT_CANCELED.
		finish();
	}
}
