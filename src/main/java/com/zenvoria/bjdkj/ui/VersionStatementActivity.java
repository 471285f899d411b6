/*
 * Shows the 版权声明 screen. 同意 opens PayforActivity with the same extras, and the back arrow or the
 * Back key closes without paying.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.ui.PayforActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 版权声明 shown before a lecture is bought. 同意 hands the extras it was started with (the
 * ProductInfo under "proInfo") on to PayforActivity unchanged.
 */
public class VersionStatementActivity extends Activity {

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_statement);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		mtitleTextView.setText("版权声明");
	}

	@Event(value = { R.id.iv_back, R.id.btn_agree }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_agree:
			// getIntent().getExtras() passes every extra this screen was started with, so
			// PayforActivity reads the same "proInfo" key.
			startActivity(new Intent(this, PayforActivity.class).putExtras(getIntent().getExtras()));
			// Finishing here means Back from the payment screen skips this statement.
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
