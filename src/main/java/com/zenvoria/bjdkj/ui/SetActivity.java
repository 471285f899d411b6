/*
 * Settings screen whose rows each open another screen, except the cache row, which asks for
 * confirmation in a custom dialog and then clears application data under CommenUrl.rootpath. Views
 * come from xUtils injection in onCreate, and the launching intent's ifUpdate flag then decides
 * whether tvUpdate is shown. All clicks go through one id-keyed method, and the dialog is kept in
 * a field so its buttons can dismiss it.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.ui.CopyrightedInfoActivity;
import com.priralix.wt.untils.DataCleanManager;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;

import java.io.File;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SetActivity extends Activity{
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.tvUpdate)
	TextView tvUpdate;
	/**
	 * Replaced on each showDialog call; the OK and Cancel listeners read this field when clicked,
	 * so they dismiss the latest dialog.
	 */
	AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		ActivityControl.addActivity(this);
		// Must follow setContentView so the annotated views exist in the layout, and precede
		// initView and getData, which use the injected views.
		x.view().inject(this);
		initView();
		getData();
	}

	private void getData() {
		// A missing extra reads as false, so tvUpdate stays hidden unless the caller passed
		// ifUpdate as true.
		if(getIntent().getBooleanExtra("ifUpdate", false)){
			tvUpdate.setVisibility(View.VISIBLE);
		}
		else{
			tvUpdate.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mtitleTextView.setText("\u7cfb\u7edf\u8bbe\u7f6e");
	}

	/**
	 * xUtils wires each listed id to this method during inject; a fresh Intent is built per click
	 * but only the screen-opening rows use it.
	 */
	@Event(value={R.id.iv_back,R.id.rl_1,R.id.rl_2,R.id.rl_3,R.id.rl_4,R.id.rl_0,R.id.rl_6,R.id.rl_7})
	private void onButtonClick(View v){
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_0:
			intent.setClass(this,MessageListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_1:
			intent.setClass(this,UseDescriptionActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_2:
			intent.setClass(this,ReturnUserActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_3: 
			intent.setClass(this,StatementActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_4:
			intent.setClass(this,VersionActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_5:
		   intent.setClass(this,ContactUsActivity.class);
		   startActivity(intent);
		   break;
		case R.id.rl_6:
			showDialog("\u786e\u8ba4\u6e05\u9664\u7f13\u5b58\uff1f");
			break;
		case R.id.rl_7:
			intent.setClass(this,CopyrightedInfoActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void showDialog(String title){
		dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before the custom view is added so AlertDialog installs its own
		// layout first and does not replace the added view.
		dialog.show();
		View view = View.inflate(this, R.layout.view_dialog_exist, null);
		TextView tvTitle = view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		Button ok=view.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {        	
            @Override
            public void onClick(View v) {
            	try{
        		// Dismissal and the toast come only after cleanup returns normally; if it throws,
        		// the dialog stays open.
        		DataCleanManager.cleanApplicationData(getApplicationContext(), 
        				new File(CommenUrl.rootpath).toString());
        		dialog.dismiss();
        		ToastUtils.showShort(getApplicationContext(), "\u6e05\u9664\u6210\u529f");
            	}catch(Exception e){}
            }
        });
		
		Button cancel = view.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void onBackPressed() {
		// The back key acts like the back icon and just finishes this screen.
		finish();
	}
}
