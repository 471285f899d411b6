/*
 * Shows the logged-in user's own card in read-only fields, fetched from the info endpoint using
 * the stored user id as mid. Save opens EditDakaInformationActivity with the current company,
 * introduction, field names, position and field id. getData runs in onCreate and again in onStart,
 * so a first launch sends two requests and each return to the screen reloads the card.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.zenvoria.bjdkj.bean.FieldInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DakaInformationActivity extends Activity {

    /**
     * This starts as false, so initData disables every field through Enabled.
     */
    private Boolean isSaveBoolean = false;
    Loadding loading;

    @ViewInject(R.id.et_daka_name)
    EditText mDakaname;

    @ViewInject(R.id.et_daka_sex)
    EditText mDakaSex;

    @ViewInject(R.id.et_daka_email)
    EditText mDakaEmail;

    @ViewInject(R.id.et_daka_id)
    EditText mDakaId;

    @ViewInject(R.id.et_daka_company)
    EditText mDakaCompany;

    @ViewInject(R.id.ll_daka_field)
    TagListView mDakaField;

    @ViewInject(R.id.et_daka_introduce)
    EditText mDakaIntroduce;

    @ViewInject(R.id.et_daka_position)
    EditText mDakaPosition;

    @ViewInject(R.id.et_daka_tel)
    EditText mDakaTel;

    /**
     * mDakaFieldId holds the raw field value from the response and is passed to the editor with
     * shangchang. It stays null until a response arrives.
     */
    String mDakaFieldId;

    /**
     * 标题栏
     */
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.tv_save)
    TextView msaveTextView;

    List<FieldInfo> fieldList = new ArrayList<FieldInfo>();
    /**
     * shangchang holds the "、"-separated field names from the response, kept for the editor. It is
     * empty until then.
     */
    String shangchang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_daka_information);
        x.view().inject(this);
        initView();
        initData();
        getData();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.iv_back,
            R.id.tv_save})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                // The extras are read from the views at tap time. Before the response arrives they
                // are empty strings, and fieldid is null.
                Intent intent = new Intent(this, EditDakaInformationActivity.class);
                intent.putExtra("company", mDakaCompany.getText().toString());
                intent.putExtra("introduce", mDakaIntroduce.getText().toString());
                intent.putExtra("field", shangchang);
                intent.putExtra("position", mDakaPosition.getText().toString());
                intent.putExtra("fieldid", mDakaFieldId);
                startActivity(intent);
                break;
        }
    }

    /**
     * false disables all nine fields. true re-enables only seven, leaving mDakaPosition and
     * mDakaField as they were.
     */
    private void Enabled(Boolean isenabled) {
        if (!isenabled) {
            mDakaname.setEnabled(false);
            mDakaSex.setEnabled(false);
            mDakaEmail.setEnabled(false);
            mDakaId.setEnabled(false);
            mDakaCompany.setEnabled(false);
            mDakaIntroduce.setEnabled(false);
            mDakaPosition.setEnabled(false);
            mDakaField.setEnabled(false);
            mDakaTel.setEnabled(false);
        } else {
            mDakaname.setEnabled(true);
            mDakaSex.setEnabled(true);
            mDakaEmail.setEnabled(true);
            mDakaId.setEnabled(true);
            mDakaCompany.setEnabled(true);
            mDakaIntroduce.setEnabled(true);
            mDakaTel.setEnabled(true);
        }
    }

    private void initView() {
        mtitleTextView.setText("我的名片");
        loading = new Loadding(this);
    }

    private void initData() {
        Enabled(isSaveBoolean);
    }

    String mid;

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so changes saved in the editor show when the user comes back
        // here.
        getData();
    }

    private void getData() {
        loading.show("正在获取我的名片...");
        final RequestParams params = new RequestParams(CommenUrl.getDakaInfo());
        Log.e("url", CommenUrl.getDakaInfo());
        mid = new DataUtil(this).getUser();
        params.addBodyParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                Log.i("userdata", result);
                // The dialog is closed before parsing, so a malformed body still dismisses it.
                loading.close();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        loading.close();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Keys that may be absent are checked with has. tid, fieldName, brief,
                        // position and field are read directly, and a missing one jumps to the
                        // catch, leaving the later fields unset.
                        if (dataObject.has("name")) {
                            mDakaname.setText(dataObject.getString("name"));
                        }
                        if (dataObject.has("sex")) {
                            // A sex value of 25 shows "男". Any other value shows "女".
                            if (dataObject.getInt("sex") == 25) {
                                mDakaSex.setText("男");
                            } else {
                                mDakaSex.setText("女");
                            }
                        }
                        if (dataObject.has("phone")) {
                            mDakaTel.setText(dataObject.getString("phone"));
                        }
                        if (dataObject.has("email")) {
                            mDakaEmail.setText(dataObject.getString("email"));
                        }
                        mDakaId.setText(dataObject.getString("tid"));
                        if (dataObject.has("employer")) {
                            mDakaCompany.setText(dataObject.getString("employer"));
                        }
                        shangchang = dataObject.getString("fieldName");
                        InitViewTag(dataObject.getString("fieldName"));
                        mDakaIntroduce.setText(dataObject.getString("brief"));
                        mDakaPosition.setText(dataObject.getString("position"));
                        mDakaFieldId = dataObject.getString("field");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HTTP error details are only logged. The user sees no message, and the fields
                // keep any earlier values.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.e("aa", "code\n" + responseCode + "\n" + responseMsg + "\n" + errorResult);
                }
                loading.close();

            }

        });
    }


    /**
     * Splits the field names on "、" into unchecked tags with ids 0, 1, 2 and so on, replacing any
     * tags already shown.
     */
    private void InitViewTag(String txt) {
        String[] sourceStrArray = txt.split("、");
        List<Tag> mTags = new ArrayList<Tag>();
        for (int i = 0; i < sourceStrArray.length; i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setChecked(false);
            tag.setTitle(sourceStrArray[i]);
            mTags.add(tag);
        }
        mDakaField.removeAllViews();
        mDakaField.addTags(mTags);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
