/*
 * Lets a user arriving with a WeiXinInfo in the launching intent attach it either to a new phone
 * account (phone, password entered twice, SMS captcha, optional invite code) or to an existing
 * phone-and-password account. Clicks routed through onButtonClick validate the fields, show the
 * shared Loadding spinner and send one xUtils HTTP request. A successful captcha request starts a
 * 60-second countdown on the captcha button. On response code 1, both binding paths store the
 * returned id and mid, mark the user logged in, open MainActivity and finish this screen and
 * LoginActivity; any other code shows the server's message.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbenex.tp.MainActivity;
import com.evbenex.tp.R;
import com.priralix.wt.entity.WeiXinInfo;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.utils.ChangeLoginStatus;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;
import com.zenvoria.bjdkj.weight.TimeCount;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 微信登录后绑定手机号页面（绑定新账号或已有账号）
 */
public class TiedInfoActivity extends Activity{
	/**
	 * One spinner shared by all three requests; it is shown before each request and closed from
	 * that request's callbacks.
	 */
	Loadding loadding;
	@ViewInject(R.id.et_phone)
	EditText muserEditText;
	@ViewInject(R.id.et_phone_old)
	EditText muserEditTextOld;
	@ViewInject(R.id.et_captcha)
	EditText mcaptchaEditText;
	@ViewInject(R.id.register_et_pass)
	EditText mpassEditText;
	@ViewInject(R.id.register_et_pass2)
	EditText mPassEditText2;
	@ViewInject(R.id.register_et_pass_old)
	EditText mpassEditTextOld;
	@ViewInject(R.id.register_btn_yanzheng)
	TextView myanTextView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.et_invite)
	EditText et_invite;

    /**
     * Two form panels and their indicator views; setTabSelection keeps one of each pair visible
     * and hides the other.
     */
    @ViewInject(R.id.TabItem01)
    LinearLayout TabItem01;
    @ViewInject(R.id.TabItem02)
    LinearLayout TabItem02;
    @ViewInject(R.id.viewItem01)
    View viewItem01;
	@ViewInject(R.id.viewItem02)
    View viewItem02;
	/**
	 * Kept as a field so the anonymous OK and cancel listeners in showDialog can dismiss it; each
	 * showDialog call replaces it.
	 */
	AlertDialog dialog;

	/**
	 * Read from the "weixinInfo" extra without a null check, so both binding requests depend on
	 * the caller supplying it.
	 */
	private WeiXinInfo weixinInfo;

	/**
	 * Filled from a successful binding response and passed to DataUtil and ChangeLoginStatus.
	 */
	String mid,id,group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tied_info);
		// Must run before initView, because injection assigns every @ViewInject field and binds
		// onButtonClick to its @Event ids.
		x.view().inject(this);

		initView();
	}
	private void initView() {
		mtitleTextView.setText("绑定手机号");
		loadding = new Loadding(this);
		weixinInfo = (WeiXinInfo) getIntent().getSerializableExtra("weixinInfo");
	}


	/**
	 * xUtils binds these six view ids to this method during injection, which is why it can stay
	 * private.
	 */
	@Event(value = {R.id.btnTiedNew,R.id.btnTiedOld,R.id.iv_back,R.id.register_btn_yanzheng,R.id.rlItem01,R.id.rlItem02})
	private void onButtonClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rlItem01:
				setTabSelection(0);
				break;
			case R.id.rlItem02:
				setTabSelection(1);
				break;
			case R.id.register_btn_yanzheng:
				// Only the length is checked: exactly 11 characters passes, so a 10-character
				// entry is rejected, but the characters themselves are not checked.
				if (muserEditText.getText().length() != 11) {
					ToastUtils.showShort(getApplicationContext(),"手机号输入有误，请重新输入");
				}else{
					getYZMData();
				}
				break;
			case R.id.btnTiedOld:
				// The old-account fields are validated only after the user confirms in this
				// dialog, not when the button is pressed.
				showDialog("绑定已有账号，将删除微信注册账号，是否进行此操作！");
				break;
			case R.id.btnTiedNew:
				if (muserEditText.getText().toString().length()!=11) {
					ToastUtils.showShort(getApplicationContext(),"手机号输入有误，请重新输入");
				}else {
					// Length must be 6 to 20 inclusive and is checked first, so a 5-character
					// password gets the password error even if the confirmation also differs.
					if (mpassEditText.getText().toString().length() >= 6 && mpassEditText.getText().toString().length() <= 20) {
						if (!mPassEditText2.getText().toString().equals(mpassEditText.getText().toString())) {
							ToastUtils.showShort(getApplicationContext(),"两次输入的密码不一致，请检查密码");
						} else if (mcaptchaEditText.getText().toString().trim() == null || mcaptchaEditText.getText().toString().trim().equals("")) {
							ToastUtils.showShort(getApplicationContext(),"验证码不能为空");
						} else {
							// The spinner is shown here rather than in getTiedNewAccount; that
							// request's onFinished closes it.
							loadding.show("请稍候...");
							getTiedNewAccount();
						}
					} else {
						ToastUtils.showShort(getApplicationContext(),"密码输入有误，请重新输入");
					}
				}
				break;

		}
	}

	private void showDialog(String tips) {
		// The dialog is shown with no content; addContentView at the end of this method attaches
		// the inflated layout.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view = View.inflate(this, R.layout.view_dialog_exist, null);
		TextView tvTitle = view.findViewById(R.id.tvTitle);
		tvTitle.setText(tips);
		Button ok = view.findViewById(R.id.bt_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A failed dismissal is ignored so the validation below still runs.
					dialog.dismiss();
				} catch (Exception e) {
				}
				// Applies the same 11-character phone and 6–20 character password rules as the
				// new-account path, to the old-account fields.
				if (muserEditTextOld.getText().toString().length()!=11) {
					ToastUtils.showShort(getApplicationContext(),"手机号输入有误，请重新输入");
				}else if(mpassEditTextOld.getText().toString().length()<6||mpassEditTextOld.getText().toString().length()>20){
					ToastUtils.showShort(getApplicationContext(),"密码位数输入错误,请重新输入");
				} else {
					loadding.show("请稍候...");
					getTiedOldAccount();
				}
			}
		});
		Button cancel = view.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 获取验证码的接口
	 */
	private void getYZMData() {
		loadding.show("正在获取验证码...");
		// The phone number is added as a parameter to a GET request to the captcha URL.
		RequestParams params = new RequestParams(CommenUrl.getTiedCaptcha());
		params.addBodyParameter("phone", muserEditText.getText().toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				loadding.close();
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 0) {
						// This endpoint signals success with code 0, unlike the binding endpoints,
						// which use 1; the countdown runs 60000 ms, ticking every 1000 ms on the
						// captcha button.
						TimeCount tCount = new TimeCount(myanTextView, 60000L, 1000L);
						tCount.start();
					} else {
						ToastUtils.showShort(getApplicationContext(),object.getString("message"));
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the spinner was already closed at the top of
					// onSuccess.
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				ToastUtils.showShort(getApplicationContext(),"服务器连接失败，请检查网络");
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {

			}
		});
	}
	/**
	 * Any index other than 0 or 1 leaves both panels unchanged.
	 */
	private void setTabSelection(int index) {
		switch (index) {
			case 0:
				viewItem01.setVisibility(View.VISIBLE);
				viewItem02.setVisibility(View.GONE);
				TabItem01.setVisibility(View.VISIBLE);
				TabItem02.setVisibility(View.GONE);
				break;
			case 1:
				viewItem02.setVisibility(View.VISIBLE);
				viewItem01.setVisibility(View.GONE);
				TabItem02.setVisibility(View.VISIBLE);
				TabItem01.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 绑定老的账号
	 */
	protected void getTiedOldAccount() {
		RequestParams params = new RequestParams(CommenUrl.getTiedOldAccount());
		params.addBodyParameter("unionid",weixinInfo.getUnionid() );
		params.addBodyParameter("openid", weixinInfo.getOpenid());
		params.addBodyParameter("phone", muserEditTextOld.getText().toString().trim());
		params.addBodyParameter("password", mpassEditTextOld.getText().toString().trim());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				CommonResponseBean commonResponseBean = new CommonResponseBean();
				commonResponseBean.getcommenHit(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Only code 1 binds and logs in; codes 2, 3 and any other value all show the
					// server's message in the same way.
					switch (code) {
						case 1:              //登录
							mid = jsonObject.getJSONObject("data").getString("mid");
							id = jsonObject.getJSONObject("data").getString("id");
							// group_id is optional; when it is absent, writeGroup is not called.
							if (jsonObject.getJSONObject("data").has("group_id")){
								group = jsonObject.getJSONObject("data").getString("group_id");
								new DataUtil(getApplicationContext()).writeGroup(group);
							}
							new DataUtil(getApplicationContext()).writeUser(id, mid);
							new ChangeLoginStatus().changeLoginStatus(getApplicationContext(), 1, id);
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(intent);
							// Finishing the login screen as well as this one leaves MainActivity
							// without those screens behind it.
							LoginActivity.activity.finish();
							finish();
							break;
						case 2:
							ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
							break;
						case 3:
							ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
							break;
						default:
							ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				ToastUtils.showShort(getApplicationContext(),"服务器连接失败，请检查网络");
				Log.e("error", ex.toString());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
				// Closing the spinner here covers the success path, which never closes it itself.
				loadding.close();
			}
		});
	}

	/***
	 * 绑定新的账号
	 */
	protected void getTiedNewAccount() {
		RequestParams params = new RequestParams(CommenUrl.getTiedNewAccount());
		params.addBodyParameter("phone", muserEditText.getText().toString().trim());
		params.addBodyParameter("password", mpassEditText.getText().toString().trim());
		params.addBodyParameter("yzm", mcaptchaEditText.getText().toString().trim());
		params.addBodyParameter("unionid",weixinInfo.getUnionid() );
		params.addBodyParameter("openid", weixinInfo.getOpenid());
		params.addBodyParameter("name", weixinInfo.getName());
		// Concatenating with an empty string sends the gender as text.
		params.addBodyParameter("sex", weixinInfo.getGender() + "");
		params.addBodyParameter("logo", weixinInfo.getPicUrl());
		// Whitespace-only invite input counts as empty and is sent as type "1"; otherwise type "2"
		// is sent with the trimmed code as yqm.
		if (TextUtils.isEmpty(et_invite.getText().toString().trim())){
			params.addBodyParameter("type", "1");//无邀请码注册
		}else {
			params.addBodyParameter("type", "2");//有邀请码注册
			params.addBodyParameter("yqm",et_invite.getText().toString().trim());
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				CommonResponseBean commonResponseBean = new CommonResponseBean();
				commonResponseBean.getcommenHit(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					switch (code) {
						case 1:              //登录
							mid = jsonObject.getJSONObject("data").getString("mid");
							id = jsonObject.getJSONObject("data").getString("id");
							// Unlike the old-account path, this response's group_id is never read
							// or stored.
							new DataUtil(getApplicationContext()).writeUser(id, mid);
							new ChangeLoginStatus().changeLoginStatus(getApplicationContext(), 1, id);
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(intent);
							LoginActivity.activity.finish();
							finish();
							break;
						case 2:
							ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
							break;
						case 3:
							ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
							break;
						default:
							ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				ToastUtils.showShort(getApplicationContext(),"服务器连接失败，请检查网络");
				Log.e("error", ex.toString());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// As in the old-account request, the success path relies on this callback to close
				// the spinner.
				loadding.close();
			}
		});
	}
}
