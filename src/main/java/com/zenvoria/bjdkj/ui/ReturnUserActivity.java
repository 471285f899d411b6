/*
 * Shows a fixed about page whose back icon, return text and system back key all just finish it.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReturnUserActivity extends Activity {
	@ViewInject(R.id.tv_return)
	TextView mReturnTextView;

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_mainactivity);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		initView();
	}

	private void initView() {
		mtitleTextView.setText("关于示例讲堂");
	}

	@Event(value = { R.id.iv_back, R.id.tv_return }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_return:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
