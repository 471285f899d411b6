/*
 * Shows the signed-in user's profile, loaded by the id from DataUtil, with every field disabled at
 * first. The save button toggles the screen: the first tap enables the editable fields, and a
 * later tap validates and posts them, returning to read-only only when the server answers code 1.
 * Sex is picked from a popup and kept as the server code "25" or "26" in selectSex. City comes
 * back from CityActivity through onActivityResult.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.untils.JudgementUtils;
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

public class InformationActivity extends Activity {
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.tv_save)
    TextView msaveTextView;
    @ViewInject(R.id.edv_name)
    EditText mnameEditText;
    @ViewInject(R.id.edv_mail)
    EditText mmailEditText;
    @ViewInject(R.id.edv_city)
    TextView mcityEditText;
    @ViewInject(R.id.edv_qq)
    EditText mqqEditText;
    @ViewInject(R.id.edv_weixin)
    EditText mweixinEditText;
    @ViewInject(R.id.edv_id)
    EditText midEditText;
    @ViewInject(R.id.edv_invitecode)
    EditText minvitecodeEditText;
    @ViewInject(R.id.tv_sex)
    TextView msexEditText;
    @ViewInject(R.id.edv_phone)
    EditText mphoneEditText;
    PopupWindow popupWindow;


    /**
     * False means read-only with the button showing "编辑"; true means editing, so the next tap on
     * the button saves.
     */
    private Boolean isSaveBoolean = false;
    /**
     * selectSex stays null until the profile or the popup sets it, and a save is refused while it
     * is empty.
     */
    String selectSex, id;
    /**
     * Order matters: the popup maps position 0 to "25" and any other position to "26".
     */
    List<String> sexList = new ArrayList<>();
    Loadding loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        ActivityControl.addActivity(InformationActivity.this);
        x.view().inject(this);
        initView();
        // Runs with isSaveBoolean false, so the fields are disabled before the profile arrives.
        initData();
        setSpinner();
        getData();

    }

    /**
     * Binds the three clicks through xUtils. Disabled views fire no clicks, so the city picker
     * works only while editing.
     */
    @Event(
            type = View.OnClickListener.class,
            value = {R.id.iv_back, R.id.tv_save, R.id.edv_city}
    )
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.edv_city: {
                Intent intent = new Intent(this, CityActivity.class);
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.tv_save: {
                if (isSaveBoolean) {
                    String mName = mnameEditText.getText().toString().trim();
                    String mCity = mcityEditText.getText().toString().trim();
                    String mEmail = mmailEditText.getText().toString().trim();
                    // Checked in order, and only the first failure is shown. Name, city and sex
                    // are required. Email may be empty, but a non-empty one must pass checkEmail.
                    if (TextUtils.isEmpty(mName)) {
                        ToastUtils.showShort(getApplicationContext(), "姓名必须填写!");
                        return;
                    } else if (TextUtils.isEmpty(mCity)) {
                        ToastUtils.showShort(getApplicationContext(), "城市必须填写!");
                        return;
                    } else if (TextUtils.isEmpty(selectSex)) {
                        ToastUtils.showShort(getApplicationContext(), "性别必须填写!");
                        return;
                    } else if (!TextUtils.isEmpty(mEmail) && !JudgementUtils.checkEmail(mEmail)) {
                        ToastUtils.showShort(getApplicationContext(), "Email格式填写不正确!");
                        return;
                    }
                    RequestParams params = new RequestParams(CommenUrl.getEditInfoURL());
                    // The user id is read again at save time rather than reused from getData.
                    id = new DataUtil(this).getUser();
                    params.addBodyParameter("id", id);
                    params.addBodyParameter("name", mName);
                    params.addBodyParameter("sex", selectSex);
                    params.addBodyParameter("city", mCity);
                    params.addBodyParameter("email", mEmail);
                    // QQ and WeChat are sent as typed, without the trim applied to name, city and
                    // email.
                    params.addBodyParameter("qq", mqqEditText.getText().toString());
                    params.addBodyParameter("wechat", mweixinEditText.getText().toString());
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString also returns a numeric code as text, so 1 and "1" both
                                // parse. Non-numeric text throws into the catch below, and no
                                // toast is shown.
                                int code = Integer.parseInt(jsonObject.getString("code"));
                                if (code == 1) {
                                    // Only success returns the screen to read-only. Otherwise it
                                    // stays editable, and the server message is shown in both
                                    // cases.
                                    isSaveBoolean = false;
                                    msaveTextView.setText("编辑");
                                    Enabled(isSaveBoolean);
                                }
                                Toast.makeText(InformationActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(InformationActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                            Log.e("error", ex.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    isSaveBoolean = true;
                    msaveTextView.setText("保存");
                    Enabled(isSaveBoolean);
                }
            }
            break;
        }
    }

    /**
     * False disables all nine fields. True re-enables only six, so phone, member id and invite
     * code stay read-only.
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
            minvitecodeEditText.setEnabled(false);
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
        mtitleTextView.setText("基本信息");
        loading = new Loadding(this);
    }

    private void initData() {
        Enabled(isSaveBoolean);
        sexList.add("男");
        sexList.add("女");
    }

    private void getData() {
        loading.show("正在获取个人资料...");
        RequestParams params = new RequestParams(CommenUrl.getUserInfo());
        id = new DataUtil(this).getUser();
        params.addBodyParameter("id", id);
        // A GET carrying only the user id.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("userdata", result);
                // Closed before parsing, so a malformed reply still clears the dialog.
                loading.close();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        loading.close();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject.has("name"))
                            mnameEditText.setText(dataObject.getString("name"));
                        if (dataObject.has("sex")) {
                            int sex = dataObject.getInt("sex");
                            // Only 25 and 26 are recognised. Any other value leaves the sex blank
                            // and selectSex unset, so saving is blocked until a choice is made.
                            if (sex == 25) {
                                msexEditText.setText("男");
                                selectSex = "25";
                            } else if (sex == 26) {
                                msexEditText.setText("女");
                                selectSex = "26";
                            }
                        }
                        // mid, phone and yqm are read without a has check. If mid is missing,
                        // getString throws and the later fields (city, email, qq, wechat and so
                        // on) are left unfilled.
                        midEditText.setText(dataObject.getString("mid"));
                        if (dataObject.has("city"))
                            mcityEditText.setText(dataObject.getString("city"));
                        if (dataObject.has("email"))
                            mmailEditText.setText(dataObject.getString("email"));
                        if (dataObject.has("qq"))
                            mqqEditText.setText(dataObject.getString("qq"));
                        if (dataObject.has("wechat"))
                            mweixinEditText.setText(dataObject.getString("wechat"));
                        mphoneEditText.setText(dataObject.getString("phone"));
                        minvitecodeEditText.setText(dataObject.getString("yqm"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.close();
                Toast.makeText(InformationActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                Log.e("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setSpinner() {
        // msexEditText is one of the fields Enabled toggles, so this popup opens only while
        // editing.
        msexEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(view);
            }
        });
    }

    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
        ListView lv = contentView.findViewById(R.id.popwindow);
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

        // Sized to its content and focusable, and anchored under the sex field by showAsDropDown.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, for instance when CityActivity is left without a result, changes nothing.
        if (data == null) {
            return;
        }
        String name = data.getStringExtra("name");
        // The city is replaced only for request code 0 with a non-empty name.
        if (requestCode == 0 && !TextUtils.isEmpty(name)) {
            mcityEditText.setText(name);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
