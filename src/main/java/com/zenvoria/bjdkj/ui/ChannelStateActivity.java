/*
 * Lets the user switch a channel between open and closed and sends that choice to the server.
 * onCreate injects the views, and initView reads the current status from the launching intent's
 * "status" extra, which defaults to 3, to set both the label and the state field. setSpinner makes
 * the label open a popup list, and picking an item rewrites state. The save button sends state
 * together with the user id from DataUtil, and a reply with code 1 closes the screen.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.SpinnerListAdapter;
import com.zenvoria.bjdkj.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChannelStateActivity extends Activity{
    @ViewInject(R.id.tv_channel_state)
    TextView mChannelStateSpinner;
    @ViewInject(R.id.bt_save_channel_state)
    Button mSaveButton;
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    /**
     * Order matters: the item listener maps index 0 ("关闭") to "5" and index 1 ("开放") to "3".
     */
    private List<String> attributeList = new ArrayList<>();
    PopupWindow popupWindow;
    /**
     * Only the values 3 and 5 change the label and the state; any other value leaves the label's
     * layout text and keeps state at "3".
     */
    int status ;
    /**
     * Status code sent on save. "3" is open and "5" is closed, matching the mapping in initView.
     * It starts as the status shown (so "5" for status 5, else "3") until an item is picked.
     */
    String state = "3";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_channel_state);
        // Injection must run before initView and setSpinner, because it fills the @ViewInject
        // fields they use; called later, those fields would still be null.
        x.view().inject(this);
        initView();
        setSpinner();
    }

    /**
     * 标题栏初始化
     */
    private void initView(){
        mtitleTextView.setText("频道状态");
        attributeList.add("关闭");
        attributeList.add("开放");
        // An intent without the extra is treated as status 3 (open).
        status = getIntent().getIntExtra("status",3);
        if (status == 3 ){
            mChannelStateSpinner.setText("开放");
        }else if (status == 5 ){
            mChannelStateSpinner.setText("关闭");
            state = "5";
        }

    }

    /**
     * 下拉框初始化
     */
    private void setSpinner(){

        mChannelStateSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             showLabPopupWindow(view);
            }
        });
    }

    /**
     * 频道状态下拉选项
     */
    private void showLabPopupWindow(View view){

        // A new popup is built on every tap, and the popupWindow field is overwritten so that the
        // item listener below dismisses the popup that is currently showing.
        View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
        ListView lv = contentView.findViewById(R.id.popwindow);
        SpinnerListAdapter adapter = new SpinnerListAdapter(attributeList,this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mChannelStateSpinner.setText(attributeList.get(i));
                // For example, tapping "关闭" at index 0 sets state to "5", so the next save sends
                // closed.
                if (i==1){
                    state = "3";
                }else if (i==0){
                    state = "5";
                }
                popupWindow.dismiss();
            }
        });

        // Because the popup is focusable and has a background drawable, a tap outside it dismisses
        // it without changing state.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));

        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view);
    }
    @Event(value = {R.id.iv_back,R.id.bt_save_channel_state},type = View.OnClickListener.class)
    private void onButtonClick(View view){
        switch (view.getId()){
            case R.id.bt_save_channel_state:
                // The request carries the user id as "mid" and the current state as "status".
                RequestParams params = new RequestParams(CommenUrl.getChannelState());
                params.addBodyParameter("mid",new DataUtil(this).getUser());
                params.addBodyParameter("status",state);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("success", "success");
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                            int code = object.getInt("code");
                            Log.e("code", Integer.toString(code));
                            final String message = object.getString("message");
                            // On code 1 the screen closes but the server message is still shown;
                            // any other code keeps the screen open and shows only the message, so
                            // the user can retry.
                            if (code == 1) {
                                finish();
                            }
                            Toast.makeText(ChannelStateActivity.this, message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure leaves state unchanged, so pressing save again resends
                        // the same choice.
                        Toast.makeText(ChannelStateActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
                break;
            case R.id.iv_back:
                finish();
                break;
        }

    }

    /**
     * Back simply finishes the activity, with no save and no result for the caller.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
