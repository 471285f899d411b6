/*
 * Lets a user reset a password by phone. The get-code button sends the phone number to the server,
 * and a reply with code 0 starts a 60-second countdown on that button. The submit button checks
 * the form locally, then sends phone, new password and captcha. Both requests are xUtils GETs to
 * the address from CommenUrl.getChangPWD() and differ only in the parameters sent. A submit reply
 * with code 1 closes the screen; any other reply only shows the server's message.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.weight.TimeCount;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 密码找回
 */
public class ForgetPasswordActivity extends Activity {
	
	@ViewInject(R.id.et_captcha)
	EditText mCaptchaEditText;
	
	@ViewInject(R.id.et_phone)
	EditText mPhoneNum;
	
	@ViewInject(R.id.register_btn_yanzheng)
	Button mGetCaptchaButton;
	
	@ViewInject(R.id.register_btn_zhuce)
	Button mSubmitButton;
	
	@ViewInject(R.id.register_et_pass)
	EditText mPassWord;
	
	@ViewInject(R.id.register_et_pass2)
	EditText mPassWord2;
	
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	
	private final static int SEND_MSG = 0;
	String myzmString = "0000";
	/**
	 * Last gate before updateUser runs; when false, submit stops with an agreement notice instead
	 * of sending.
	 */
	private Boolean ischeck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityControl.addActivity(this);
		setContentView(R.layout.activity_password);
		// Injection must come after setContentView and before initView, because the @ViewInject
		// fields stay null until then and initView dereferences them.
		x.view().inject(this);
		
		initView();
	}

	private void initView() {
		mtitleTextView.setText("密码找回");
		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in a fixed order and only the first failure is reported: phone
				// length, password length, password match, captcha, then the gate. Only the length
				// of the phone text is checked, so any 11 characters pass.
				if (mPhoneNum.getText().toString().length() != 11) {
					Toast.makeText(ForgetPasswordActivity.this, "手机号输入有误，请重新输入",Toast.LENGTH_LONG).show();
				}  else if(mPassWord.getText().toString().length() < 6||mPassWord.getText().toString().length() > 20){
					Toast.makeText(ForgetPasswordActivity.this, "密码输入有误，请重新输入",Toast.LENGTH_LONG).show();
				}
				else if(!mPassWord.getText().toString().equals(mPassWord2.getText().toString())){
					Toast.makeText(ForgetPasswordActivity.this, "两次输入的密码不一致",Toast.LENGTH_LONG).show();
				}
				else {
					// A captcha of only spaces trims to "" and is rejected; the trimmed value is
					// also what updateUser sends.
					if(mCaptchaEditText.getText().toString().trim() !=null && !mCaptchaEditText.getText().toString().trim().equals("")){
						
						if (ischeck == false) {
							Toast.makeText(getApplicationContext(), "请阅读并同意软件许可级服务协议",Toast.LENGTH_LONG).show();
						}else {
							updateUser();
						}
						
					}else{
						Toast.makeText(ForgetPasswordActivity.this, "验证码不能为空",Toast.LENGTH_LONG).show();
					}
					
				}
			}

		});
	}
	
	@Event(type = View.OnClickListener.class, value = { R.id.iv_back,R.id.register_btn_yanzheng,R.id.register_btn_zhuce })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			   finish();
			break;
		case R.id.register_btn_yanzheng:
			  if (mPhoneNum.getText().length() == 11) {
				  getYZMData();
			  }else {
				  Toast.makeText(ForgetPasswordActivity.this, "手机号输入有误，请重新输入",Toast.LENGTH_LONG).show();
			  }
			break;
			
		default:
			break;
		}
		
	}
	
	private void getYZMData(){
		RequestParams params=new RequestParams(CommenUrl.getChangPWD());
		params.addBodyParameter("phone", mPhoneNum.getText().toString());
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(ForgetPasswordActivity.this, "服务器连接失败，请检查网络",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				
				try {
					JSONObject jsObject=new JSONObject(result);
					Log.i("result", result);
					// getInt throws JSONException when code is missing or not numeric; the catch
					// only prints the trace, so the user sees nothing.
					int code=jsObject.getInt("code");
					if (code==0) {
						ToastUtils.showShort(getApplicationContext(), jsObject.getString("message"));
						// Starts a fresh countdown of 60000 ms total in 1000 ms ticks, tied to the
						// get-code button; only a reply with code 0 reaches this.
						TimeCount timeCount = new TimeCount(mGetCaptchaButton,60000L, 1000L);
						timeCount.start();
					}else {
						ToastUtils.showShort(getApplicationContext(), jsObject.getString("message"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	private void updateUser() {
		RequestParams params = new RequestParams(CommenUrl.getChangPWD());
		params.addBodyParameter("phone", mPhoneNum.getText().toString());
		params.addBodyParameter("password", mPassWord.getText().toString());
		params.addBodyParameter("yzm", mCaptchaEditText.getText().toString().trim());
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(ForgetPasswordActivity.this, "服务器连接失败，请检查网络",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Unlike the code request, success here is code 1; any other code leaves the
					// screen open with the form as entered.
					if (code == 1) {
						ToastUtils.showShort(getApplicationContext(), "密码已经重置！");
						finish();
					}
					// Runs for every parsed reply, so after code 1 the server message still shows
					// next to the reset notice, even though finish has already been called.
					Toast.makeText(ForgetPasswordActivity.this,
							jsonObject.getString("message"), Toast.LENGTH_LONG)
							.show();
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
