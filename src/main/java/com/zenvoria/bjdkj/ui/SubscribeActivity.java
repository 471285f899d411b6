/*
 * Subscription menu screen: after xUtils injection sets the title, the back icon finishes it and
 * each of three rows starts its own list screen through one id-keyed click method.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SubscribeActivity extends Activity {
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		initView();
	}

	private void initView() {
		mtitleTextView.setText("\u6211\u7684\u8ba2\u9605");
	}
	
	/**
	 * xUtils binds these ids to this method during inject; the switch chooses the target screen
	 * from the clicked view's id.
	 */
	@Event(value={R.id.iv_back,R.id.rl_1
			,R.id.rl_2,R.id.rl_3})
	private void onButtonClick(View v){
		Intent intent = new Intent();
		switch(v.getId()){
		case  R.id.iv_back:
			finish();
			break;
		case R.id.rl_1:
			intent.setClass(this,SubscribeChannelActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_2:
			intent.setClass(this,SubscribePersonActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_3:
			intent.setClass(this,SubscribeMyActivity.class);
			startActivity(intent);
            break;		
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key behaves like the back icon.
		finish();
	}
}
