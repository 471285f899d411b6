/*
 * Completes the user's personal information. It loads the existing profile into the form, lets the
 * user choose sex from a popup and city from CityActivity, and posts the edits back. onCreate runs
 * initView (loading indicator), initData (enables fields and fills the sex list), setSpinner
 * (popup trigger) and getData (fetch and fill), in that order. Sex is shown as a label but held as
 * a code in selectSex, with 25 for 男 and 26 for 女, set by both getData and the popup. A successful
 * save opens MainActivity and closes this screen.
 */
package com.zenvoria.bjdkj.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.MainActivity;
import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.cityPicker.CityActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.SpinnerListAdapter;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 完善个人信息
 **/
public class FirstInformationActivity extends Activity {


    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.tv_save)
    TextView msaveTextView;

    @ViewInject(R.id.edv_mail)
    EditText mmailEditText;
    @ViewInject(R.id.edv_name)
    EditText mnameEditText;

    @ViewInject(R.id.tv_sex)
    TextView msexEditText;
    @ViewInject(R.id.edv_city)
    TextView mcityEditText;
    @ViewInject(R.id.edv_qq)
    EditText mqqEditText;
    @ViewInject(R.id.edv_weixin)
    EditText mweixinEditText;
    @ViewInject(R.id.edv_id)
    EditText midEditText;

    @ViewInject(R.id.edv_phone)
    EditText mphoneEditText;

    /**
     * The sex code sent as "sex". It stays null until getData finds a sex or the user picks one,
     * and while it is null save is blocked with a toast.
     */
    String selectSex;
    /**
     * 当isSaveBoolean为true时为编辑状态，为false为保存状态
     **/
    private Boolean isSaveBoolean = true;
    /**
     * Reread from DataUtil before each request, never typed by the user.
     */
    String id;

    Loadding loading;
    /**
     * pop弹窗句柄
     **/
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_first_infomation);

        x.view().inject(this);
        initView();
        initData();
        setSpinner();
        getData();
    }

    /**
     * 设置点击事件监听器
     **/
    @Event(value = {R.id.tv_save, R.id.edv_city})
    private void onButtonClick(View view) {
        // The city field opens CityActivity with request code 0, whose result onActivityResult
        // handles. Save sends only when isSaveBoolean is true, which is its starting value and is
        // not reassigned in this class.
        switch (view.getId()) {
            case R.id.edv_city:

                Intent intent = new Intent(this, CityActivity.class);
                startActivityForResult(intent, 0);

                break;
            case R.id.tv_save:
                if (isSaveBoolean) {
                    String mName = mnameEditText.getText().toString().trim();
                    String mCity = mcityEditText.getText().toString().trim();
                    /*******非空校验***/
                    if (TextUtils.isEmpty(mName)) {
                        // Each failed check uses break to leave the switch before any request is
                        // built. Email, QQ and WeChat are sent even when empty.
                        ToastUtils.showShort(getApplicationContext(), "姓名必须填写!");
                        break;
                    }
                    if (TextUtils.isEmpty(mCity)) {
                        ToastUtils.showShort(getApplicationContext(), "城市必须填写!");
                        break;
                    }
                    if (TextUtils.isEmpty(selectSex)) {
                        ToastUtils.showShort(getApplicationContext(), "性别必须填写!");
                        break;
                    }

                    RequestParams params = new RequestParams(CommenUrl.getEditInfoURL());
                    id = new DataUtil(this).getUser();
                    params.addBodyParameter("id", id);
                    params.addBodyParameter("name", mName);
                    params.addBodyParameter("sex", selectSex);
                    params.addBodyParameter("city", mCity);
                    params.addBodyParameter("email", mmailEditText.getText().toString());
                    params.addBodyParameter("qq", mqqEditText.getText().toString());
                    params.addBodyParameter("wechat", mweixinEditText.getText().toString());

                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Reading the code as a string and parsing it accepts either a
                                // numeric or a quoted numeric "code" value in the JSON.
                                int code = Integer.parseInt(jsonObject.getString("code"));
                                if (code == 1) {
                                    Intent intent = new Intent(FirstInformationActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                // The server message is shown for every code, including after a
                                // success has already started MainActivity and finished this
                                // screen.
                                Toast.makeText(FirstInformationActivity.this, jsonObject.getString("message")
                                        , Toast.LENGTH_LONG).show();


                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(FirstInformationActivity.this, "服务器连接失败，请检查网络",
                                    Toast.LENGTH_SHORT)
                                    .show();
                            Log.e("error", ex.toString());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }
                break;
        }
    }


    /**
     * Order matters: showPopupWindow maps index 0 to 男 and every other index to 女.
     */
    List<String> sexList = new ArrayList<String>();
    /**
     * Passing true enables only six fields, leaving phone and id as the layout defines them.
     * Passing false disables all eight.
     */
    private void Enabled(Boolean isenabled) {
        if (!isenabled) {
            mnameEditText.setEnabled(false);
            mmailEditText.setEnabled(false);
            msexEditText.setEnabled(false);
            mcityEditText.setEnabled(false);
            mphoneEditText.setEnabled(false);
            mqqEditText.setEnabled(false);
            mweixinEditText.setEnabled(false);
            midEditText.setEnabled(false);
        } else {
            mnameEditText.setEnabled(true);
            mmailEditText.setEnabled(true);
            msexEditText.setEnabled(true);
            mcityEditText.setEnabled(true);
            mqqEditText.setEnabled(true);
            mweixinEditText.setEnabled(true);

        }
    }

    private void initView() {
        mtitleTextView.setText("完善个人信息");
        loading = new Loadding(this);
    }

    /**
     * Runs before setSpinner so the sex list is filled before the popup can open.
     */
    private void initData() {
        Enabled(isSaveBoolean);
        sexList.add("男");
        sexList.add("女");
    }

    /**
     * Fetches the stored user's profile and writes it into the form.
     */
    private void getData() {
        loading.show("正在获取个人资料...");
        RequestParams params = new RequestParams(CommenUrl.getUserInfo());
        id = new DataUtil(this).getUser();
        params.addBodyParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("userdata", result);
                loading.close();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        loading.close();

                        // name, sex and city are guarded with has(). The later getString calls
                        // throw if their key is missing, which skips the remaining fields and the
                        // disabling of phone and id.
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        if (dataObject.has("name")) {
                            mnameEditText.setText(dataObject.getString("name"));
                        }
                        if (dataObject.has("sex")) {
                            // A sex of 25 shows 男. Any other value shows 女 and is stored as 26, so
                            // the sent code is always one of the two.
                            if (dataObject.getInt("sex") == 25) {
                                msexEditText.setText("男");
                                selectSex="25";
                            } else {
                                msexEditText.setText("女");
                                selectSex="26";
                            }
                        }

                        midEditText.setText(dataObject.getString("mid"));
                        if (dataObject.has("city")) {
                            mcityEditText.setText(dataObject.getString("city"));
                        }

                        mphoneEditText.setText(dataObject.getString("phone"));
                        mmailEditText.setText(dataObject.getString("email"));
                        mqqEditText.setText(dataObject.getString("qq"));
                        mweixinEditText.setText(dataObject.getString("wechat"));
                        // After a full fill, phone and id become read-only, since the
                        // Enabled(true) call made earlier does not cover them.
                        mphoneEditText.setEnabled(false);
                        midEditText.setEnabled(false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.close();
                Toast.makeText(FirstInformationActivity.this, "服务器连接失败，请检查网络",
                        Toast.LENGTH_SHORT)
                        .show();
                Log.e("error", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /****
     * 设置下啦框
     *****/
    private void setSpinner() {
        // Every tap on the sex field builds and shows a fresh popup below it.
        msexEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(view);
            }
        });
    }

    /**
     * Builds a list over sexList. Choosing a row sets the label and the code together, then
     * dismisses the popup, which is created focusable so it takes input until dismissed.
     */
    private void showPopupWindow(View view) {
        //获取列表视图
        View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
        ListView lv = contentView.findViewById(R.id.popwindow);
        //设置数据
        SpinnerListAdapter adapter = new SpinnerListAdapter(sexList, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    msexEditText.setText("男");
                    selectSex = "25";
                } else {
                    msexEditText.setText("女");
                    selectSex = "26";
                }

                popupWindow.dismiss();
            }
        });
        //设置弹窗属性
        popupWindow = new PopupWindow(contentView,
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        // The popup gets its background drawable here, before it is shown.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
        popupWindow.setTouchable(true);

        popupWindow.showAsDropDown(view);
    }

    /**
     * Only request code 0 (the city picker) is handled. A null result or an empty "name" leaves
     * the current city unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String name = data.getStringExtra("name");

            switch (requestCode) {
                case 0:
                    if (!TextUtils.isEmpty(name)) {
                        mcityEditText.setText(name);
                    }
                    break;
            }
        }
    }

    /**
     * Back finishes the screen without saving.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
