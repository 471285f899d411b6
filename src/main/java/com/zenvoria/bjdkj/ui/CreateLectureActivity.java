/*
 * Shows a fixed title bar and nothing else yet. Both the back icon and the system back key close
 * the screen. xUtils injection runs after setContentView so that mtitleTextView exists before
 * initView sets its text.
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

public class CreateLectureActivity extends Activity {
    /**
     * 标题栏
     */
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_create_lecture);
        x.view().inject(this);
        initView();
    }
    private void initView() {
        mtitleTextView.setText("创建讲座");
    }
    /**
     * xUtils binds this private method to taps on iv_back. Any other id falls through and does
     * nothing.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.iv_back})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
