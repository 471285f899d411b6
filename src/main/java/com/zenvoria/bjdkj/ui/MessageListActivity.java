/*
 * Shows the 消息中心 screen with its title and closes on the back arrow or the Back key.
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

/**
 * 消息中心
 */
public class MessageListActivity extends Activity {

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		ActivityControl.addActivity(this);
		// Views are injected after setContentView, once the layout they come from exists.
		x.view().inject(this);
		// The title view is only assigned by the injection call above.
		mtitleTextView.setText("消息中心");
	}

	@Event(value = { R.id.iv_back }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
