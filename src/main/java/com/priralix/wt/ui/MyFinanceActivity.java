/*
 * Finance menu screen: views are injected in onCreate and the title is set. Tapping a row opens a
 * related screen, and the back arrow closes this one.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.tp.AdvanceProductActivity;
import com.evbenex.tp.ManageFapiaoActivity;
import com.evbenex.tp.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyFinanceActivity extends Activity{
	
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	
	@ViewInject(R.id.rl_1)
	RelativeLayout mRL1;
	@ViewInject(R.id.rl_2)
	RelativeLayout mRL2;
	@ViewInject(R.id.rl_3)
	RelativeLayout mRL3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_finance);
		// inject must follow setContentView so that the annotated views can be found in that
		// layout.
		x.view().inject(this);
		
		initView();
		
	}
	
	private void initView() {
		mtitleTextView.setText("财务管理");
	}
	
	/**
	 * xUtils binds clicks by view id, so rl_4 and rl_5 get listeners without fields of their own.
	 * rl_1 opens MyBoughtActivity, rl_2 MySaleActivity, rl_3 AdvanceProductActivity, rl_4
	 * MyAccountActivity and rl_5 ManageFapiaoActivity.
	 */
	@Event(value = {R.id.iv_back,R.id.rl_1,R.id.rl_2,R.id.rl_3,R.id.rl_4,R.id.rl_5 }, type = OnClickListener.class)
	private void onButtonClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_1:
			startActivity(new Intent(getApplicationContext(), MyBoughtActivity.class));
			break;
		case R.id.rl_2:
			startActivity(new Intent(getApplicationContext(), MySaleActivity.class));
			break;
		case R.id.rl_3:
			startActivity(new Intent(getApplicationContext(),AdvanceProductActivity.class));
			break;
		case R.id.rl_4:
			startActivity(new Intent(getApplicationContext(),MyAccountActivity.class));
			break;
		case R.id.rl_5:
			startActivity(new Intent(getApplicationContext(),ManageFapiaoActivity.class));
			break;
		}

	}

}
