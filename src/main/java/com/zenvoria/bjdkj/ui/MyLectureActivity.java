/*
 * Lecture menu: it sets the title and sends each tapped row to its screen. Four rows open
 * MyRelativeLectureActivity with a disType extra. The others open lecture creation,
 * MyApplyActivity and MyBoundLectureActivity.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.ui.MyApplyActivity;
import com.priralix.wt.ui.MyBoundLectureActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyLectureActivity extends Activity {

    //标题textview
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylecture);
        ActivityControl.addActivity(this);
        // Views must be injected before initView writes the title.
        x.view().inject(this);
        initView();

    }

    private void initView(){
        //设置标题
        mtitleTextView.setText("我的讲座");
    }


    @Event(value = {
            R.id.iv_back,
            R.id.rl_1,
            R.id.rl_2,
            R.id.rl_3,
            R.id.rl_4,
            R.id.rl_5,
            R.id.rl_6,
            R.id.rl_7
    }, type = View.OnClickListener.class)
    private void onButtonClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_1:
                startActivity(new Intent(getApplicationContext(),MyRelativeLectureActivity.class).putExtra("disType", "1"));
                break;
            case R.id.rl_2:
                startActivity(new Intent(getApplicationContext(),MyRelativeLectureActivity.class).putExtra("disType", "2"));
                break;
            case R.id.rl_3:
                // Row rl_3 sends disType "4" and row rl_4 sends "3", so row order does not follow
                // the code order.
                startActivity(new Intent(getApplicationContext(),MyRelativeLectureActivity.class).putExtra("disType", "4"));
                break;
            case R.id.rl_4:
                startActivity(new Intent(getApplicationContext(),MyRelativeLectureActivity.class).putExtra("disType", "3"));
                break;
            case R.id.rl_5:
                startActivity(new Intent(getApplicationContext(),CreateLectureActivity.class));
                break;
            case R.id.rl_6:
                startActivity(new Intent(getApplicationContext(), MyApplyActivity.class));
                break;
            case R.id.rl_7:
                startActivity(new Intent(getApplicationContext(), MyBoundLectureActivity.class));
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
