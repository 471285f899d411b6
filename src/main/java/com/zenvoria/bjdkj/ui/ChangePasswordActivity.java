/*
 * Lets a user change the password tied to a phone number after requesting a verification code. The
 * code button sends a GET with the phone and the stored user id. The submit button validates the
 * form and POSTs the phone, password and trimmed code, and both requests go to
 * CommenUrl.getChangPWD(). Views are filled by xUtils injection in onCreate, which has to happen
 * before initView dereferences them. Each reply is read as JSON with an integer code and a
 * message.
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
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.TimeCount;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;


public class ChangePasswordActivity extends Activity {

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.et_phone)
	EditText mPhoneNum;
	@ViewInject(R.id.et_captcha)
	EditText mCaptchaEditText;
	@ViewInject(R.id.register_btn_yanzheng)
	Button mGetCaptchaButton;
	
	@ViewInject(R.id.register_et_pass)
	EditText mPassWord;
	@ViewInject(R.id.register_et_pass2)
	EditText mPassWord2;
	@ViewInject(R.id.register_btn_zhuce)
	Button mSubmitButton;
	
	
 	String myzmString = "0000";
 	/**
 	 * Gates submission: while false, an otherwise valid form shows the agreement toast instead of
 	 * calling updateUser.
 	 */
 	private Boolean ischeck =true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityControl.addActivity(this);
		setContentView(R.layout.activity_password);
		// Injection binds both the @ViewInject fields and the @Event handler, so it must come
		// before initView, which sets its own listener on the submit button afterwards.
		x.view().inject(this);
		initView();
	}
	private void initView(){
		mtitleTextView.setText("密码修改");
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // Checks run in order and stop at the first failure. Lengths are taken on
				 // untrimmed text, so a 10-digit phone such as 1380013800 fails here, while a
				 // password of five letters plus a space passes the 6 to 20 range.
				 if((mPhoneNum.getText().toString().length())!=11 ){

		         Toast.makeText(ChangePasswordActivity.this, "手机号输入有误，请重新输入",
		               Toast.LENGTH_LONG).show();
		      

		   } else if ( (mPassWord.getText().toString().length())<6 || (mPassWord.getText().toString().length())>20){
		      
		         Toast.makeText(ChangePasswordActivity.this, "密码输入有误，请重新输入",
		               Toast.LENGTH_LONG).show();
			   } else if (!(mPassWord.getText().toString().equals(mPassWord2.getText().toString()))){
			      
			         Toast.makeText(ChangePasswordActivity.this, "两次输入的密码不一致",
			               Toast.LENGTH_LONG).show();
			   } else if (mCaptchaEditText.getText().toString().trim() == null
		               || mCaptchaEditText.getText().toString().trim()
		                     .equals("")) {
		         Toast.makeText(ChangePasswordActivity.this, "验证码不能为空",
		               Toast.LENGTH_LONG).show();
		   } else if (!ischeck){
			      
		         Toast.makeText(getApplicationContext(), "请阅读并同意软件许可级服务协议",
			               Toast.LENGTH_LONG).show();
		   }
		   else {
		      updateUser();
		      
		   }
				
			}
		});
		
	}
	
	/**
	 * register_btn_zhuce is listed but has no case below, so it falls to default; submission is
	 * handled by the listener set in initView.
	 */
	@Event(value = { R.id.register_btn_yanzheng, R.id.register_btn_zhuce, R.id.iv_back })
	private void onButtonClick(View v) {
		switch (v.getId()) {

		

		case R.id.register_btn_yanzheng: // 验证码
			// Length is the only phone check before asking for a code; the characters themselves
			// are not checked.
			if (mPhoneNum.getText().length() == 11) {
				getYZMData();

			} else {
				Toast.makeText(ChangePasswordActivity.this, "手机号输入有误，请重新输入",
						Toast.LENGTH_LONG).show();
			}
			break;
		
		
		case R.id.iv_back:
			ChangePasswordActivity.this.finish();
			break;
		default:
			break;
		}
		;
	}
	
	/**
	 * Requests a verification code. On code 0 it shows the server message and starts a TimeCount
	 * on the code button with 60000 and 1000; any other code only shows the message.
	 */
	private void getYZMData(){

		RequestParams params = new RequestParams(CommenUrl.getChangPWD());
		
		params.addBodyParameter("phone", mPhoneNum.getText().toString());

		params.addBodyParameter("mid",new DataUtil(this).getUser());

		
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(ChangePasswordActivity.this,"服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {

				try {
					JSONObject	jsonObject=new JSONObject(result);
					Log.i("result",result);
					int code=jsonObject.getInt("code");
					 if(code==0){
						 ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));

			                  TimeCount timeCount=new TimeCount(mGetCaptchaButton, 60000, 1000);
			                  timeCount.start();
			                 }else{
			                  ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
			                 }
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
		});
	}
	
	/**
	 * Posts the new password. Unlike getYZMData it sends no stored user id, only the phone,
	 * password and code.
	 */
	private void updateUser(){

		RequestParams params = new RequestParams(CommenUrl.getChangPWD());
		
		params.addBodyParameter("phone", mPhoneNum.getText().toString());

		params.addBodyParameter("password", mPassWord.getText().toString());
		params.addBodyParameter("yzm", mCaptchaEditText.getText().toString().trim());

		
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(ChangePasswordActivity.this,"服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {

				try {
					JSONObject	jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("code");
					 // Code 1 finishes the activity, but the server message on the next line is
					 // still shown for every code, so success produces two toasts.
					 if(code==1){
			                  ToastUtils.showShort(getApplicationContext(), "修改成功！");
			                  ChangePasswordActivity.this.finish();
			                 }
					 Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
		});
	}
	@Override
	public void onBackPressed() {
		ChangePasswordActivity.this.finish();
	}

}
