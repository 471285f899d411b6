/*
 * Shows a form that fills from a record picked in FaPiaoListActivity and, once the user confirms
 * in a dialog, posts that record's id with ids passed in by the caller. The caller supplies
 * "handPid" and "handPrice" as intent extras, and the price is shown with a unit suffix. fapiaoId
 * starts as "0" to mean nothing is picked yet. onActivityResult replaces it, and the confirm
 * button will not open the dialog until then. On server code 1 the screen closes; any other code
 * shows the server's message.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.FaPiaoObject;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GetFaPiaoActivity extends Activity{
	ImageView mBack;
	TextView mTitle,choiceBtn;
	TextView taiTouEdit,nameEdit,phoneEdit,addreEdit;
	Button btn_que;
	String handPid;
	private String handPrice;
	/**
	 * "0" is the marker for "no record chosen". The confirm button checks for it, and the value is
	 * passed to the list screen so that screen receives the current choice.
	 */
	private String fapiaoId = "0";
	Loadding loadding;
	TextView tvPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_fa_piao);
		initView();
	}

	private void initView() {
		taiTouEdit = findViewById(R.id.et_taitou);
		nameEdit = findViewById(R.id.et_name);
		tvPrice = findViewById(R.id.tvPrice);
		phoneEdit = findViewById(R.id.et_phone);
		addreEdit = findViewById(R.id.et_addre);
		mTitle = findViewById(R.id.tv_title);
		choiceBtn = findViewById(R.id.choiceBtn);
		btn_que = findViewById(R.id.btn_que);
		mTitle.setText("发票开具");
		Intent intent = getIntent();
		handPid = intent.getStringExtra("handPid");
		handPrice = intent.getStringExtra("handPrice");
		tvPrice.setText(handPrice+"元");
		btn_que.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission stays blocked until onActivityResult has stored a real id from the
				// list screen.
				if(fapiaoId.equals("0")){
					ToastUtils.showShort(getApplicationContext(), "请选择发票!");
				}else{
					showDialog("确认开具发票?");
				}
			}
		});
		
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		choiceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 0 is the only code that onActivityResult accepts, so the two must
				// stay in step. fromType "1" and the current id travel to the list screen.
				startActivityForResult(new Intent(getApplicationContext(),FaPiaoListActivity.class)
				.putExtra("fromType", "1").putExtra("fapiaoId",fapiaoId), 
						0);
			}
		});
		loadding = new Loadding(this);
	}

	AlertDialog dialog;
	private void showDialog(String title) {
		// The dialog is kept in a field so both button listeners can dismiss it. Its custom layout
		// is attached with addContentView after show() rather than set on the builder.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view=View.inflate(this, R.layout.view_dialog_exist, null);
		TextView tvTitle = view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		Button ok = view.findViewById(R.id.bt_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the request starts, so a second tap on OK cannot
				// fire it twice.
				kjTianXiu();
			}
		});
		Button cancel = view.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	// 接收回调处理
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only request code 0 with a non-null result intent is handled. The result code itself
			// is not checked.
			if (data != null && requestCode == 0) {
				FaPiaoObject entity= (FaPiaoObject) data.getSerializableExtra("fpEntity");
				taiTouEdit.setText(entity.getTaiTou());
				nameEdit.setText(entity.getName());
				phoneEdit.setText(entity.getPhone());
				addreEdit.setText(entity.getAddress());
				// Storing the id here is what lets the confirm button open the dialog.
				fapiaoId = entity.getFpId();
			}
		}
		
		/**
		 * Posts iid as the chosen record id, oids as the caller's handPid, and mid as the current
		 * user read through DataUtil.
		 */
		public void kjTianXiu() {
			RequestParams params = new RequestParams(CommenUrl.getUserFpkj());
			params.addBodyParameter("iid", fapiaoId);
			params.addBodyParameter("oids", handPid);
			params.addBodyParameter("mid", new DataUtil(this).getUser());
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					loadding.close();
					ToastUtils.showShort(getApplicationContext(), "网络连接失败，请检查网络");
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onSuccess(String result) {
					loadding.close();
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only code 1 counts as success. A reply that is not valid JSON, or lacks
						// "code", lands in the catch and only prints a stack trace, so the user
						// sees no message.
						if (jsonObject.getInt("code") == 1) {
							ToastUtils.showShort(getApplicationContext(), "发票开具成功");
							finish();
						} else {
							ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
}
