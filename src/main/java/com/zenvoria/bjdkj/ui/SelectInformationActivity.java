/*
 * Acts as a profile menu: four rows open InformationActivity, DakaInformationActivity,
 * ChangePasswordActivity and ReseatHeadportraitActivity, and the back icon or back key finishes
 * it.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.ui.ReseatHeadportraitActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SelectInformationActivity extends Activity {

	// 跳转到用户信息
	@ViewInject(R.id.rl_1)
	RelativeLayout mRL1;

	// 跳转到大咖信息
	@ViewInject(R.id.rl_2)
	RelativeLayout mRL2;

	// 跳转到修改密码
	@ViewInject(R.id.rl_3)
	RelativeLayout mRL3;

	// 跳转到修改头像
	@ViewInject(R.id.rl_4)
	RelativeLayout mRL4;

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_information);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		initView();
	}

	private void initView() {
		mtitleTextView.setText("我的资料");
	}

	// 查看按钮是否点击
	@Event(value = { R.id.iv_back, R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4 }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		// A fresh Intent is built on each click and given a target only in the row cases; for
		// iv_back it goes unused. No extras are added, so each target opens with no data from this
		// screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_1:
			intent.setClass(SelectInformationActivity.this,InformationActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_2:
			intent.setClass(SelectInformationActivity.this,
					DakaInformationActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_3:
			intent.setClass(SelectInformationActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_4:
			intent.setClass(SelectInformationActivity.this,
					ReseatHeadportraitActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
