/*
 * Displays a fixed title and closes when the back icon is tapped, with the view field and click
 * handler bound through xUtils annotations.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbenex.tp.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 版权信息界面
 */
public class CopyrightedInfoActivity extends Activity {

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyrighted_info);
        // Injection must run before initView, because mtitleTextView is assigned only by it.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        mtitleTextView.setText("版权信息");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.iv_back})
    private void onButtonClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
