/*
 * Collects a phone number, password and SMS code for sign-up. The code button sends the phone to
 * the register URL by GET and, on code 0, starts a 60-second countdown on that button. The
 * register button checks the fields in order and, if all pass, hands them to GetPathActivity as
 * extras instead of posting them here. Each failed check shows one toast and stops.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.ui.GetPathActivity;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.weight.Loadding;
import com.zenvoria.bjdkj.weight.TimeCount;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends Activity {
	/**
	 * Holds the most recently created instance; onCreate sets it and nothing here clears it.
	 */
	public static Activity activity;

	@ViewInject(R.id.register_et_pass2)
	EditText mPassEditText2;

	@ViewInject(R.id.et_captcha)
	EditText mcaptchaEditText;

	@ViewInject(R.id.et_phone)
	EditText muserEditText;

	@ViewInject(R.id.register_et_pass)
	EditText mpassEditText;

	@ViewInject(R.id.register_btn_yanzheng)
	TextView myanTextView;

	@ViewInject(R.id.tv_title)
	TextView mTitle;

	Loadding loadding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ActivityControl.addActivity(this);
		activity = this;
		x.view().inject(this);
		initData();
		// Created after injection; getYZMData shows it and both result callbacks close it.
		loadding = new Loadding(this);
	}

	private void initData() {
		mTitle.setText("注 册");
	}

	@Event(value = { R.id.iv_back, R.id.register_btn_yanzheng,
			R.id.register_btn_zhuce }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.register_btn_yanzheng:
			// Only the length is checked: exactly 11 characters, with no test that they are
			// digits.
			if (muserEditText.getText().length() == 11) {
				getYZMData();
			} else {
				Toast.makeText(RegisterActivity.this, "手机号输入有误，请重新输入", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.register_btn_zhuce:
			// Checks run in this order: phone length 11, password length 6 to 20 inclusive,
			// matching confirmation, non-blank code. The first failure picks the toast, so a
			// 5-character password reports the password error even if the confirmation also
			// differs.
			if (muserEditText.getText().toString().length() == 11) {
				if (mpassEditText.getText().toString().length() >= 6
						&& mpassEditText.getText().toString().length() <= 20) {
					if (mPassEditText2.getText().toString().equals(mpassEditText.getText().toString())) {
						if (mcaptchaEditText.getText().toString().trim() != null
								&& !mcaptchaEditText.getText().toString().trim().equals("")) {
							// Registration is not sent from here; the trimmed phone, password and
							// code go to GetPathActivity under "phone", "password" and "yzm".
							startActivity(new Intent(getApplicationContext(), GetPathActivity.class)
									.putExtra("phone", muserEditText.getText().toString().trim())
									.putExtra("password", mpassEditText.getText().toString().trim())
									.putExtra("yzm", mcaptchaEditText.getText().toString().trim()));
						} else {
							Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "两次输入的密码不一致，请检查密码", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "密码输入有误，请重新输入", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "手机号输入有误，请重新输入", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}

	private void getYZMData() {
		loadding.show("正在获取验证码...");
		RequestParams params = new RequestParams(CommenUrl.getRegister());
		params.addBodyParameter("phone", muserEditText.getText().toString());
		// Sends a GET with the phone as a parameter. onError and onSuccess both close the loading
		// dialog; onCancelled does not.
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				Toast.makeText(RegisterActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				loadding.close();
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					// Code 0 means the code was sent: the message shows and the button counts down
					// 60000 ms in 1000 ms steps. Other codes only show the message.
					if (code == 0) {
						ToastUtils.showShort(getApplicationContext(), object.getString("message"));
						// 开始倒计时
						TimeCount timeCount = new TimeCount(myanTextView, 60000L, 1000L);
						timeCount.start();
					} else {
						ToastUtils.showShort(getApplicationContext(), object.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
