/*
 * Product menu: it sets the title, and its two rows open MyReleasedProductActivity and
 * HotProductActivity.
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

public class MyProductActivity extends Activity {
    //TextView 标题
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myproduct);
        ActivityControl.addActivity(this);
        x.view().inject(this);
        initView();
    }

    //设置布局的TextView
    private void initView(){
        mtitleTextView.setText("我的产品");
    }

    /**
     * Only the back button and rows rl_2 and rl_3 are bound. Any other view falls to the default
     * case.
     */
    @Event(value = {R.id.iv_back,R.id.rl_2,R.id.rl_3},type = View.OnClickListener.class)
    private void onButtonClick(View v){
        // One Intent is shared by the branches, and each branch sets its own target class before
        // starting it.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_2:
                intent.setClass(this,MyReleasedProductActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_3:
                intent.setClass(this,HotProductActivity.class);
                startActivity(intent);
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
