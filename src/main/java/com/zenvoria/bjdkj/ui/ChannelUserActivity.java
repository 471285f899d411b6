/*
 * Shows a titled grid of channel users through UserAdapter over the mInfos list. A centered hint
 * text built in code takes the grid's place whenever the adapter has no items. The back arrow and
 * the system back key both just finish the activity.
 */
package com.zenvoria.bjdkj.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.UserInfo;
import com.zenvoria.bjdkj.ctl.UserAdapter;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChannelUserActivity extends Activity {
    @ViewInject(R.id.gv)
    GridView mGridView;
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    List<UserInfo> mInfos = new java.util.ArrayList<UserInfo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_channel_user);
        x.view().inject(this);
        initView();
        getData();

    }
    private void initView(){
        mtitleTextView.setText("频道用户");
    }
    @Event(value = R.id.iv_back,type = View.OnClickListener.class)
    private void onButtonClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
               finish();
                break;
        }


    }

    private void getData(){
        UserAdapter adapter=new UserAdapter(this,mInfos);
        mGridView.setAdapter(adapter);
        // The hint is created in code and added to the grid's parent, so that parent must be a
        // ViewGroup able to hold another child. It starts GONE, and setEmptyView then switches
        // visibility between the grid and the hint according to whether the adapter is empty.
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        emptyView.setText("请登录大咖PC端（www.channel-portal.example）\n进行新产品创建");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)mGridView.getParent()).addView(emptyView);
        mGridView.setEmptyView(emptyView);


    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
