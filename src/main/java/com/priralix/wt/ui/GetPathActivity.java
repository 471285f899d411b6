/*
 * Runs the last step of a sign-up. It takes phone, password and yzm from the launching intent,
 * lets the user pick one of five options, and posts everything to the register URL with the option
 * number as "type". Fields and click handling are bound by xUtils annotations through
 * x.view().inject. Option 2 opens a dialog for a code, which is shown wrapped in parentheses in
 * tvItemNum and stripped back off when sent as "yqm". On code 1 it finishes the static
 * LoginActivity and RegisterActivity instances and starts a new LoginActivity.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.ui.RegisterActivity;
import com.zenvoria.bjdkj.weight.Loadding;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GetPathActivity extends Activity {

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.rlItem01)
	RelativeLayout rlItem01;
	@ViewInject(R.id.rlItem02)
	RelativeLayout rlItem02;
	@ViewInject(R.id.rlItem03)
	RelativeLayout rlItem03;
	@ViewInject(R.id.rlItem04)
	RelativeLayout rlItem04;
	@ViewInject(R.id.rlItem05)
	RelativeLayout rlItem05;
	@ViewInject(R.id.tvConfirm)
	TextView tvConfirm;
	@ViewInject(R.id.ivItem01)
	ImageView ivItem01;
	@ViewInject(R.id.ivItem02)
	ImageView ivItem02;
	@ViewInject(R.id.ivItem03)
	ImageView ivItem03;
	@ViewInject(R.id.ivItem04)
	ImageView ivItem04;
	@ViewInject(R.id.ivItem05)
	ImageView ivItem05;
	@ViewInject(R.id.tvItemNum)
	TextView tvItemNum;
	/**
	 * Holds the chosen option, 1 to 5, which is sent as "type". It starts at 1, matching the
	 * PickItem(1) call in initView.
	 */
	private int position = 1; // 默认用户在获知途径选择的选项
	Loadding loadding;
	private String phone;
	private String password;
	private String yzm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_path);
		// Injection must follow setContentView so the annotated ids resolve against the inflated
		// layout, and must precede initView, which uses the injected fields.
		x.view().inject(this);
		loadding = new Loadding(this);
		initView();
		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		password = intent.getStringExtra("password");
		yzm = intent.getStringExtra("yzm");
	}

	private void initView() {
		mtitleTextView.setText("获知渠道");
		// Besides marking the first row, this resets position to 1.
		PickItem(1);
	}

	@Event(type = View.OnClickListener.class, value = { R.id.iv_back,
			R.id.tvConfirm, R.id.rlItem01, R.id.rlItem02, R.id.rlItem03,
			R.id.rlItem04, R.id.rlItem05 })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rlItem01:
			PickItem(1);
			break;
		case R.id.rlItem02:
			PickItem(2);
			break;
		case R.id.rlItem03:
			PickItem(3);
			break;
		case R.id.rlItem04:
			PickItem(4);
			break;
		case R.id.rlItem05:
			PickItem(5);
			break;
		case R.id.tvConfirm:
			// tvItemNum only gets text from the dialog's OK button. If the code dialog was
			// cancelled the text stays empty, and this branch toasts and sends no request.
			if (position == 2) {
				// 获取邀请码item,并截取( )
				String handNum = tvItemNum.getText().toString().trim();
				if (TextUtils.isEmpty(handNum)) {
					ToastUtils.showShort(getApplicationContext(), "请填写邀请码");
					break;
				}
				// 截取( )
				handNum = handNum.substring(1, handNum.length() - 1);
			}
			updateUser();
			break;
		}
	}

	// 用户数据提交
	private void updateUser() {
		// Every request path closes this indicator in onError or onSuccess.
		loadding.show("正在注册...");
		RequestParams params = new RequestParams(CommenUrl.getRegister());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("yzm", yzm);
		// The int is turned into text by concatenation, so option 3 is sent as "3".
		params.addBodyParameter("type", position + "");
		switch (position) {
		// 根据位置判断选项
		case 2:
			String yqm = tvItemNum.getText().toString().trim();
			// Removes the first and last characters, which showDialog added as parentheses:
			// "(AB12)" becomes "AB12".
			params.addBodyParameter("yqm", yqm.substring(1, yqm.length() - 1));
			break;
		}
		// 联网请求
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				Toast.makeText(GetPathActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String resultString) {
				loadding.close();
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						Intent intent = new Intent(GetPathActivity.this,
								LoginActivity.class);
						// The new login screen receives type 1 as an int extra.
						intent.putExtra("type", 1);
						try {
							// The LoginActivity finish is wrapped so that a failure there, for
							// example when no instance is held, does not stop the rest of the
							// success path.
							LoginActivity.activity.finish();
						} catch (Exception e) {
						}
						RegisterActivity.activity.finish();
						startActivity(intent);
						finish();
					}
					// This message is shown for every parsed reply, both on success and on
					// failure.
					Toast.makeText(GetPathActivity.this,
							jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Shows only the matching check image. Options other than 2 also hide tvItemNum, while option
	 * 2 opens the code dialog. A value outside 1 to 5 changes position but no views.
	 */
	private void PickItem(int item) {
		position = item;
		switch (item) {
		case 1:
			ivItem01.setVisibility(View.VISIBLE);
			ivItem02.setVisibility(View.GONE);
			ivItem03.setVisibility(View.GONE);
			ivItem04.setVisibility(View.GONE);
			ivItem05.setVisibility(View.GONE);
			tvItemNum.setVisibility(View.GONE);
			break;
		case 2:
			ivItem01.setVisibility(View.GONE);
			ivItem02.setVisibility(View.VISIBLE);
			ivItem03.setVisibility(View.GONE);
			ivItem04.setVisibility(View.GONE);
			ivItem05.setVisibility(View.GONE);
			// Picking option 2 again reopens the dialog. tvItemNum keeps its earlier code until OK
			// is pressed with new input.
			showDialog();
			break;
		case 3:
			ivItem01.setVisibility(View.GONE);
			ivItem02.setVisibility(View.GONE);
			ivItem03.setVisibility(View.VISIBLE);
			ivItem04.setVisibility(View.GONE);
			ivItem05.setVisibility(View.GONE);
			tvItemNum.setVisibility(View.GONE);
			break;
		case 4:
			ivItem01.setVisibility(View.GONE);
			ivItem02.setVisibility(View.GONE);
			ivItem03.setVisibility(View.GONE);
			ivItem04.setVisibility(View.VISIBLE);
			ivItem05.setVisibility(View.GONE);
			tvItemNum.setVisibility(View.GONE);
			break;
		case 5:
			ivItem01.setVisibility(View.GONE);
			ivItem02.setVisibility(View.GONE);
			ivItem03.setVisibility(View.GONE);
			ivItem04.setVisibility(View.GONE);
			ivItem05.setVisibility(View.VISIBLE);
			tvItemNum.setVisibility(View.GONE);
			break;
		}
	}

	private void showDialog() {
		final Dialog dialog_edit = new Dialog(this, R.style.MyDialog);
		dialog_edit.setContentView(R.layout.view_dialog_edit);
		final EditText etItem = dialog_edit
				.findViewById(R.id.etItem);
		Button ok = dialog_edit.findViewById(R.id.bt_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input keeps the dialog open and shows a toast.
				if (TextUtils
						.isEmpty(etItem.getText().toString().trim())) {
					ToastUtils.showShort(getApplicationContext(),
							"请填写邀请码");
				} else {
					tvItemNum.setVisibility(View.VISIBLE);
					// The parentheses added here are what updateUser strips off before sending.
					tvItemNum.setText("("
							+ etItem.getText().toString().trim() + ")");
					dialog_edit.dismiss();
				}
			}
		});
		Button cancel = dialog_edit
				.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling leaves option 2 selected and tvItemNum unchanged, so confirm may then
				// stop at the empty-code check.
				dialog_edit.dismiss();
			}
		});
		dialog_edit.show();
	}

}
