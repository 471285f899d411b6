/*
 * Shows an invoice-information screen with a back button and two rows that open invoice order
 * lists. onCreate binds the views with xUtils, then initView sets the title; one click handler
 * routes all three view ids.
 */
package com.evbenex.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priralix.wt.ui.FaPiaoKjListActivity;
import com.priralix.wt.ui.FaPiaoListActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ManageFapiaoActivity extends Activity {

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_fapiao);
        // Binding must run before initView, which writes to the injected title view.
        x.view().inject(this);
        initView();
    }
    /**
     *  初始化View
     */
    private void initView() {
        mtitleTextView.setText("发票信息");
    }
    @Event(value = {R.id.iv_back,R.id.rl_1, R.id.rl_2}, type = View.OnClickListener.class)
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_1:///可开发票订单列表
                startActivity(new Intent(getApplicationContext(), FaPiaoKjListActivity.class));
                break;
            case R.id.rl_2: // 已开发票订单列表
                // The list screen receives a "fromType" extra of "0".
                startActivity(new Intent(getApplicationContext(), FaPiaoListActivity.class).putExtra("fromType","0"));
                break;
        }
    }
}
