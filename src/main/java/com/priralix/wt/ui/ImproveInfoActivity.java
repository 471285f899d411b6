/*
 * Lets the user complete a personal and expert profile and, on save, runs a chain of server calls
 * before returning to the caller. onCreate sends getDakaInfo and getBasicInfo at once, and
 * getDakaInfo then calls getField so the field list can be ticked from the ids it just read. Sex,
 * city and fields are chosen through a popup, a city picker activity and a multi-choice dialog,
 * each writing into this activity's fields. Saving validates input, then runs saveBasicInfo,
 * saveDakaInfo and yuYue in turn, each starting only after the previous one returns code 1.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.evbenex.tp.R;
import com.priralix.wt.untils.JudgementUtils;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.FieldInfo;
import com.zenvoria.bjdkj.cityPicker.CityActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.SpinnerListAdapter;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 完善个人信息
 */

public class ImproveInfoActivity extends Activity {


    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.edv_name)
    EditText mnameEditText;
    @ViewInject(R.id.tv_sex)
    TextView msexEditText;
    @ViewInject(R.id.edv_city)
    TextView mcityEditText;
    @ViewInject(R.id.edv_id)
    EditText midEditText;
    @ViewInject(R.id.edv_phone)
    EditText mphoneEditText;
    @ViewInject(R.id.tv_save)
    TextView msaveTextView;
    @ViewInject(R.id.et_daka_company)
    EditText mDakaCompany;
    @ViewInject(R.id.et_daka_position)
    EditText mDakaPosition;
    @ViewInject(R.id.et_daka_introduce)
    EditText mDakaIntroduce;
    @ViewInject(R.id.tv_edit_daka_field)
    TextView mEditDakaFieldTextView;
    @ViewInject(R.id.et_daka_email)
    EditText mDakaEmail;
    PopupWindow popupWindow;
    /**
     * Either "25" or "26", set from the server's sex value or the popup; it stays null until then,
     * and the save check blocks on that.
     */
    String selectSex;
    Loadding loading;
    /**
     * mDakaFieldId holds the chosen dicid values joined by commas; mEmail, mWei and mQQ start
     * empty so saveBasicInfo sends empty strings when the server gave none.
     */
    String mid,mName,mCity,mDakaFieldId = "",mCompany,mPosition,mIntroduce,mEmail="",mWei="",mQQ="";
    String handLid;
    /**
     * Backing list for the field dialog; each FieldInfo carries its own tick, so the selection
     * lives here between dialog opens.
     */
    List<FieldInfo> fieldInfos = new ArrayList<>();
    List<String> sexList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_info);
        // Injection must come before initView and getData, because both use the injected views.
        x.view().inject(this);
        // initView creates loading, which getData shows straight away, so this call has to come
        // first.
        initView();
        getData();


    }

    /**
     * 获取数据
     */
    private void getData() {
        // The lecture id from the launching intent is kept for yuYue, the last request of the save
        // chain.
        handLid = getIntent().getStringExtra("lid");
        mtitleTextView.setText("完善个人信息");
        loading.show("正在获取个人信息...");
        getDakaInfo();
        // Both requests run at the same time, and whichever finishes first closes the loading
        // indicator.
        getBasicInfo();

    }

    /**
     * 获取大咖信息
     */
    private void getDakaInfo() {
        RequestParams params = new RequestParams(CommenUrl.getDakaInfo());

        Log.e("url",CommenUrl.getDakaInfo());
        // The user id from DataUtil is sent as "mid" here, while getBasicInfo sends the same id as
        // "id".
        params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("userdata",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any key missing from the response makes getString throw; the catch only
                    // logs, so the remaining steps, getField included, are skipped.
                    if(jsonObject.getInt("code")==1){
                        loading.close();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        mphoneEditText.setText(dataObject.getString("phone"));
                        midEditText.setText(dataObject.getString("tid"));
                        // Phone and tid come from the server and are locked against editing once
                        // shown.
                        midEditText.setEnabled(false);
                        mphoneEditText.setEnabled(false);
                        if(dataObject.has("employer")){
                            mDakaCompany.setText(dataObject.getString("employer"));
                            mEditDakaFieldTextView.setText(dataObject.getString("fieldName"));
                            mDakaIntroduce.setText(dataObject.getString("brief"));
                            mDakaPosition.setText(dataObject.getString("position"));
                            // Set before getField runs, because getField ticks items by splitting
                            // this value on commas.
                            mDakaFieldId= dataObject.getString("field");
                        }
                        // Runs only when code is 1. On any other outcome fieldInfos stays empty
                        // and the field dialog opens with no items.
                        getField();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The try blocks guard loading.close, which may run after the activity has gone.
                try {
                    loading.close();
                    ToastUtils.showShort(getApplicationContext(),"服务器连接失败，请检查网络");

                } catch (Exception e) {
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                try {
                    loading.close();
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * 获取基础信息
     */
    private void getBasicInfo() {

        RequestParams params = new RequestParams(CommenUrl.getUserInfo());
        params.addBodyParameter("id",  new DataUtil(getApplicationContext()).getUser());
        // Unlike the other requests this one is a GET, so the id travels as a query parameter.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("userdata",result);
                loading.close();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("code")==1){
                        loading.close();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if(dataObject.has("name")){
                            mnameEditText.setText(dataObject.getString("name"));
                            int sex = dataObject.getInt("sex");
                            // 25 pairs with the first label in sexList and 26 with the second, the
                            // same codes showPopupWindow writes; any other value leaves selectSex
                            // null.
                            if(sex==25){

                                msexEditText.setText("男");
                                selectSex = "25";
                            }
                            else if(sex==26){
                                msexEditText.setText("女");
                                selectSex = "26";
                            }

                            mcityEditText.setText(dataObject.getString("city"));
                            if(dataObject.has("email")){
                                mEmail =dataObject.getString("email");
                                mDakaEmail.setText(mEmail);
                            }
                            // QQ and wechat have no input fields here; they are kept only so
                            // saveBasicInfo can send them back unchanged.
                            if(dataObject.has("qq")){
                                mQQ =dataObject.getString("qq");
                            }if(dataObject.has("wechat")){
                                mWei =dataObject.getString("wechat");
                            }
                            }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                try {
                    loading.close();
                    ToastUtils.showShort(getApplicationContext(),"服务器连接失败，请检查网络");

                } catch (Exception e) {
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onFinished() {
                try {
                    loading.close();
                } catch (Exception e) {
                }
            }
        });
    }

    private void initView() {
        loading = new Loadding(this);
        sexList.add("男");
        sexList.add("女");
    }

    /**
     * xUtils binds this one method to the click events of all five views and tells them apart by
     * id.
     */
    @Event(value = {R.id.iv_back,R.id.edv_city,R.id.tv_save,R.id.tv_edit_daka_field,R.id.tv_sex},type = View.OnClickListener.class)
    private void onButtonClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.edv_city:
                Intent intent = new Intent(getApplicationContext(), CityActivity.class);
                // Request code 0 is the one onActivityResult checks for the picked city name.
                startActivityForResult(intent,0);
                break;
            case R.id.tv_save:
                mName = mnameEditText.getText().toString().trim();
                mCity = mcityEditText.getText().toString().trim();
                mCompany = mDakaCompany.getText().toString().trim();
                mPosition =mDakaPosition.getText().toString().trim();
                mIntroduce =mDakaIntroduce.getText().toString().trim();
                mEmail =mDakaEmail.getText().toString().trim();
                // Checks run in this order, and the first one that fails shows its message and
                // stops the save, so only one message appears per tap.
                if(TextUtils.isEmpty(mName)){
                    ToastUtils.showShort(this.getApplicationContext(),"姓名必须填写!");
                    return;
                }
                if(TextUtils.isEmpty(mCity)){
                    ToastUtils.showShort(this.getApplicationContext(),"城市必须填写!");
                    return;
                }
                if(TextUtils.isEmpty(selectSex)){
                    ToastUtils.showShort(this.getApplicationContext(),"性别必须填写!");
                    return;
                }
                if(mCompany.equals("") ||mCompany==null){
                    Toast.makeText(this,"工作单位不能为空",Toast.LENGTH_LONG).show();
                    return;
                }if(mPosition.equals("") ||mPosition==null){
                    Toast.makeText(this,"当前职务不能为空",Toast.LENGTH_LONG).show();
                    return;
                }if(TextUtils.isEmpty(mDakaFieldId)){
                    Toast.makeText(this,"擅长领域不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                if(mIntroduce.equals("") ||mIntroduce==null){
                    Toast.makeText(this,"大咖简介不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                if(!JudgementUtils.checkEmail(mEmail)){
                    ToastUtils.showShort(getApplicationContext(),"Email格式填写不正确!");
                    return;
                }
                // Starts the chain; saveDakaInfo and yuYue run only from the success callbacks
                // that follow.
                saveBasicInfo();
                break;

            case R.id.tv_sex:
                showPopupWindow(v);
                break;
            case R.id.tv_edit_daka_field:
                showFieldDialog();
                break;
        }
    }

    private void showFieldDialog() {
        // The holo dark theme is passed explicitly, so the dialog does not take its look from the
        // activity theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
        builder. setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("选择擅长领域");
        // The arrays are rebuilt from fieldInfos on every open, so the dialog shows the current
        // ticks.
        final String[] fieldNames = new String[fieldInfos.size()];
        final boolean fieldChecked[] = new boolean[fieldInfos.size()];
        for (int i =0;i<fieldInfos.size();i++){
            fieldNames[i] = fieldInfos.get(i).getStringdicname();
            //      取值为true表示该项默认选中
            if(fieldInfos.get(i).getCheck()){
                fieldChecked[i] = true;
            }else {
                fieldChecked[i] = false;
            }

        }
        // Ticks are written straight into fieldInfos, so they survive cancelling. The label and
        // mDakaFieldId change only on confirm.
        builder.setMultiChoiceItems(fieldNames, fieldChecked, new DialogInterface.OnMultiChoiceClickListener() {

            // which is the index into fieldNames, which was built in fieldInfos order, so it
            // addresses the matching FieldInfo.
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                Log.e("whick",which+"");
                if(isChecked){
                    fieldInfos.get(which).setCheck(true);

                }else {
                    fieldInfos.get(which).setCheck( false);
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try{
                    // 通过反射修改 mShowing，控制对话框点击按钮后是否关闭
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    StringBuilder sb = new StringBuilder();
                int checkedCount = 0;
                for (int i = 0;i<fieldInfos.size();i++){
                    if(fieldInfos.get(i).getCheck()){
                        Log.e("选择的", fieldInfos.get(i).getStringdicname());
                        sb.append(fieldInfos.get(i).getStringdicname()+",");
                        checkedCount+=1;

                    }


                }
                    // With four ticks the dialog stays open so the user can untick one; label and
                    // ids keep their old values.
                    if(checkedCount>3){
                        ToastUtils.showShort(getApplicationContext(),"不能超过三个");
                        field.set(dialog, false);

                    }else {
                        StringBuilder sbid = new StringBuilder();
                        // Names and ids are both collected in fieldInfos order, so a label such as
                        // "A,B" lines up with ids "3,7". The trailing comma is dropped from both.
                        mEditDakaFieldTextView.setText(sb.substring(0,sb.length()-1));
                        for (int i = 0;i<fieldInfos.size();i++){
                            if(fieldInfos.get(i).getCheck()) {
                                sbid.append(fieldInfos.get(i).getDicid()+",");
                            }
                        }
                        mDakaFieldId = sbid.substring(0,sbid.length()-1);


                        // Restores mShowing so the dismiss that follows this click really closes
                        // the dialog.
                        field.set(dialog, true);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);

                    // An earlier over-limit confirm may have left mShowing false, so cancel resets
                    // it to true so that it can close the dialog.
                    field.set(dialog, true);
                    Log.e("ads",which+"");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * 保存基本信息
     */
    private void saveBasicInfo() {
        // No loading indicator is shown for this first step; saveDakaInfo shows one when it
        // starts.
        RequestParams params = new RequestParams(CommenUrl.getEditInfoURL());
        params.addBodyParameter("id",  new DataUtil(getApplicationContext()).getUser());
        params.addBodyParameter("name", mName);
        params.addBodyParameter("sex", selectSex);
        params.addBodyParameter("city", mCity);
        params.addBodyParameter("email", mEmail);
        params.addBodyParameter("qq", mQQ);
        params.addBodyParameter("wechat", mWei);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {


                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The code is read as a string and then parsed, so both "1" and 1 from the
                    // server count as success.
                    if(Integer.parseInt(jsonObject.getString("code"))==1){
                        saveDakaInfo();

                    }else{
                        // The server's message is shown and the chain stops here, leaving the
                        // expert data unsent.
                        ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getApplicationContext(),"服务器连接失败，请检查网络");

            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 提交大咖信息
     */
    private void saveDakaInfo() {
        // Shown here because this call begins only after saveBasicInfo has succeeded.
        loading.show("正在提交数据...");
        RequestParams params = new RequestParams(CommenUrl.getChangeDakaInfo());
        params.addBodyParameter("mid",new DataUtil(this).getUser());
        params.addBodyParameter("employer",mCompany);
        params.addBodyParameter("position",mPosition);
        params.addBodyParameter("field",mDakaFieldId);
        params.addBodyParameter("brief",mIntroduce);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loading.close();
                Log.i("userdata",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than 1 ends the chain without a message to the user.
                    if(jsonObject.getInt("code")==1){
                        yuYue();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.close();
                Toast.makeText(getApplicationContext(),"提交数据失败，请检查网络后重试",Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * 获取大领域
     */
    private void getField() {
        RequestParams params = new RequestParams(CommenUrl.getField());
        Log.e("url",CommenUrl.getField());

        // Called only from getDakaInfo's success path, after mDakaFieldId has been read from the
        // server.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("userdata",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if(code==1){
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Clearing first means a repeated load replaces the list instead of
                        // appending duplicates.
                        fieldInfos.clear();
                        // For example "3,7" gives {"3","7"}, and only items whose dicid is 3 or 7
                        // come out ticked.
                        String[] fieldItem = mDakaFieldId.split(",");

                        for (int i = 0;i<array.length();i++){
                            FieldInfo info = new FieldInfo();
                            info.setDicid(array.getJSONObject(i).getString("dicid"));
                            info.setStringdicname(array.getJSONObject(i).getString("dicname"));
                            for (int j = 0;j<fieldItem.length;j++){
                                // A match sets the tick and breaks out; a mismatch sets false, but
                                // a later match still overwrites it, so any id in the list ticks
                                // the item.
                                if(array.getJSONObject(i).getString("dicid").equals(fieldItem[j])){
                                    info.setCheck(true);
                                    break;
                                }else{
                                    info.setCheck(false);
                                }
                            }
                            fieldInfos.add(info);
                        }

                    }
                    else{
                        Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Toast.makeText(getApplicationContext(),"获取数据失败，请检查网络",Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinished() {
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker is started for a result; its name replaces the city text unless it
        // is empty, whatever the result code.
        if(data!=null){
            String name = data.getStringExtra("name");
            switch (requestCode){
                case 0:
                    if(!TextUtils.isEmpty(name)){
                        mcityEditText.setText(name);
                    }

                    break;
            }
        }
    }
    /**
     * 弹出下拉列表
     */
    private void showPopupWindow(View view){
        // A new popup and adapter are built on each tap, which keeps them in step with sexList.
        View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow,null);
        ListView lv = contentView.findViewById(R.id.popwindow);
        SpinnerListAdapter adapter = new SpinnerListAdapter(sexList, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first entry of sexList and maps to "25"; any other position
                // maps to "26", matching the codes getBasicInfo reads.
                if(position==0){
                    msexEditText.setText("男");
                    selectSex = "25";

                }else{
                    msexEditText.setText("女");
                    selectSex = "26";


                }
                popupWindow.dismiss();
            }
        });
        // The last argument makes the popup focusable, so a touch outside it closes it.
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view);
    }
    public void yuYue() {
        RequestParams params = new RequestParams(CommenUrl.setLectureYy());
        params.addBodyParameter("mid", new DataUtil(this).getUser());
        // handLid is the "lid" extra read in getData; it is null if the caller passed none.
        params.addBodyParameter("lid", handLid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.e("result", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        Intent intent = new Intent();
                        // The caller sees RESULT_OK only once all three save requests have
                        // returned code 1.
                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    } else {
                        ToastUtils.showShort(getApplicationContext(),jsonObject.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Toast.makeText(ImproveInfoActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinished() {
            }
        });
    }
}
