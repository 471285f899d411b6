/*
 * Lets the user edit a profile card: company, duty, introduction and up to three fields of
 * expertise, then posts the result to the server. onCreate injects the views, fills them from the
 * intent extras in initView, then loads the field dictionary in getField. The shared state is
 * fieldInfos, which holds each dictionary entry with its check flag, and spinnerSelectedItemId,
 * which holds the chosen dicids joined by commas. initView must run before getField, because
 * getField splits spinnerSelectedItemId to decide which entries start checked. The multi-choice
 * dialog edits the check flags, and its confirm button rebuilds both the shown names and
 * spinnerSelectedItemId, which Updata then sends.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.FieldInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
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

public class EditDakaInformationActivity extends Activity {


    @ViewInject(R.id.tv_save)
    TextView msaveTextView;
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.et_edit_daka_company)
    EditText mEditDakaCompany;
    @ViewInject(R.id.et_edit_daka_duty)
    EditText mEditDakaDuty;
    @ViewInject(R.id.tv_edit_daka_field)
    TextView mEditDakaFieldTextView;
    @ViewInject(R.id.et_edit_daka_Introduction)
    EditText mEditDakaIntroduction;
    Loadding loading;
    /**
     * pop弹窗句柄
     **/
    PopupWindow popupWindow;
    /**
     * Dictionary entries with their check flags. getField fills it, the dialog reads and writes
     * the flags, and the confirm button reads them to build the id string.
     */
    List<FieldInfo> fieldInfos = new ArrayList<FieldInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_editdakainformation);

        // Injection has to happen before initView, since initView writes into the injected views
        // and would otherwise hit null fields.
        x.view().inject(this);
        initView();
        getField();
    }

    /**
     * xUtils binds these three view ids to this method. Back finishes the screen, the field label
     * opens the picker, and save runs validation and upload.
     */
    @Event(value = {R.id.iv_back, R.id.tv_save, R.id.tv_edit_daka_field})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit_daka_field:

                showFieldDialog();
                break;
            case R.id.tv_save:
                Updata();
                break;
        }

    }

    /**
     * Rebuilds the dialog on each tap from the current state of fieldInfos, so earlier selections
     * show as pre-checked.
     */
    private void showFieldDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(
                EditDakaInformationActivity.this, AlertDialog.THEME_HOLO_DARK);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("选择擅长领域");

        // Items come from fieldInfos, so the list is empty until getField has loaded the
        // dictionary.
        final String[] fieldNames = new String[fieldInfos.size()];


        final boolean[] fieldChecked = new boolean[fieldInfos.size()]; // 建立boolean数组
        // Copies each entry's name and flag into the parallel arrays that the dialog needs, in the
        // same order as fieldInfos. This keeps the dialog's "which" index pointing at the same
        // entry.
        for (int i = 0; i < fieldInfos.size(); i++) {
            fieldNames[i] = fieldInfos.get(i).getStringdicname();
            if (fieldInfos.get(i).getCheck()) {
                fieldChecked[i] = true;
            } else {
                fieldChecked[i] = false;
            }
        }

        builder.setMultiChoiceItems(fieldNames, fieldChecked,
                new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        Log.e("whick", which + "");
                        if (isChecked) {
                            // Check flags are written straight into fieldInfos on every tap, so
                            // they persist even after cancel and seed the next opening of the
                            // dialog.
                            fieldInfos.get(which).setCheck(true);

                        } else {
                            fieldInfos.get(which).setCheck(false);
                        }
                    }
                });
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 通过mShowing控制对话框是否可以关闭
                        try {
                            // Reads the private mShowing flag declared in the superclass of the
                            // dialog's class. If that lookup throws, the catch only prints the
                            // error, and neither the label nor the ids are updated.
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);


                            StringBuilder sb = new StringBuilder();
                            int checkedCount = 0;
                            // Collects every checked name with a trailing comma and counts them.
                            // For example, checking A and B gives "A,B," and a count of 2.
                            for (int i = 0; i < fieldInfos.size(); i++) {
                                if (fieldInfos.get(i).getCheck()) {
                                    Log.e("选择的", fieldInfos.get(i).getStringdicname());
                                    sb.append(fieldInfos.get(i).getStringdicname() + ",");
                                    checkedCount++;
                                }
                            }

                            // With more than three checked, the selection is rejected and mShowing
                            // is set to false, which the existing comment says keeps the dialog
                            // open so the user can uncheck some.
                            if (checkedCount > 3) {
                                Toast.makeText(EditDakaInformationActivity.this, "不能超过三个", Toast.LENGTH_SHORT).show();
                                field.set(dialog, false);
                            } else {
                                StringBuilder sbid = new StringBuilder();
                                // Drops the trailing comma, so "A,B," is shown as "A,B".
                                mEditDakaFieldTextView.setText(sb.substring(0, sb.length() - 1));
                                for (int i = 0; i < fieldInfos.size(); i++) {
                                    if (fieldInfos.get(i).getCheck()) {
                                        sbid.append(fieldInfos.get(i).getDicid() + ",");
                                    }
                                }
                                // The ids are joined in the same way, so dicids 3 and 7 become
                                // "3,7". This replaces whatever initView took from the extras and
                                // is what Updata posts as "field".
                                spinnerSelectedItemId = sbid.substring(0, sbid.length() - 1);
                                field.set(dialog, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // Restores mShowing to true so cancel closes the dialog, even after a rejected
                    // confirm left it false.
                    field.set(dialog, true);
                    Log.e("ads", which + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        builder.show();
    }

    /**
     * Checks company, position, field ids and introduction in that order. The first empty one
     * shows a toast and stops, and the request is only sent when all four are filled.
     */
    private void Updata() {
        String company = mEditDakaCompany.getText().toString();
        String position = mEditDakaDuty.getText().toString();
        String introduction = mEditDakaIntroduction.getText().toString();
        if (company.equals("") || company == null) {
            Toast.makeText(this, "工作单位不能为空", Toast.LENGTH_LONG).show();
        } else if (position.equals("") || position == null) {
            Toast.makeText(this, "当前职务不能为空", Toast.LENGTH_LONG).show();

        } else if (TextUtils.isEmpty(spinnerSelectedItemId)) {
            Toast.makeText(this, "擅长领域不能为空", Toast.LENGTH_LONG).show();

        } else if (introduction.equals("") || introduction == null) {
            Toast.makeText(this, "大咖简介不能为空", Toast.LENGTH_LONG).show();
        } else {
            // The loading indicator is closed in both onSuccess and onError, so it does not stay
            // on screen after the request ends.
            loading.show("正在提交数据...");
            RequestParams params = new RequestParams(CommenUrl.getChangeDakaInfo());
            DataUtil dataUtil = new DataUtil(this);
            // The member id comes from the stored user through DataUtil, not from this screen.
            params.addBodyParameter("mid", dataUtil.getUser());
            params.addBodyParameter("employer", company);
            params.addBodyParameter("position", position);
            params.addBodyParameter("field", spinnerSelectedItemId);
            params.addBodyParameter("brief", introduction);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    loading.close();
                    Log.i("userdata", result);


                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Only code 1 shows the server message and closes the screen. Any other
                        // code leaves the user on the form with no message.
                        if (code == 1) {

                            Toast.makeText(EditDakaInformationActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            finish();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loading.close();
                    Toast.makeText(EditDakaInformationActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });

        }

    }

    /**
     * Prefills the form from the extras "company", "introduce", "field", "position" and "fieldid".
     */
    private void initView() {
        mtitleTextView.setText("我的名片");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mEditDakaCompany.setText(bundle.getString("company"));
        mEditDakaIntroduction.setText(bundle.getString("introduce"));
        mEditDakaFieldTextView.setText(bundle.getString("field"));
        mEditDakaDuty.setText(bundle.getString("position"));
        // A missing or empty "fieldid" is stored as "" rather than null, so the split in getField
        // always has a string to work on.
        if (TextUtils.isEmpty(bundle.getString("fieldid"))) {
            spinnerSelectedItemId = "";
        } else {
            spinnerSelectedItemId = bundle.getString("fieldid");
        }

        loading = new Loadding(this);
    }


    /**
     * Fetches the field dictionary and rebuilds fieldInfos, marking an entry checked when its
     * dicid matches one of the currently selected ids. No loading indicator is shown for this
     * request.
     */
    private void getField() {
        RequestParams params = new RequestParams(CommenUrl.getField());
        Log.e("url", CommenUrl.getField());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("userdata", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Clearing first keeps a repeated load from appending duplicate entries.
                        fieldInfos.clear();

                        String[] fieldItem = spinnerSelectedItemId.split(",");
                        for (int i = 0; i < array.length(); i++) {
                            FieldInfo field = new FieldInfo();

                            field.setDicid(array.getJSONObject(i).getString("dicid"));
                            field.setStringdicname(array.getJSONObject(i).getString("dicname"));
                            // Stops at the first matching id. For example, with "2,5" and dicid
                            // "5", j=0 sets the flag false and j=1 sets it true, then breaks.
                            for (int j = 0; j < fieldItem.length; j++) {
                                if (array.getJSONObject(i).getString("dicid").equals(fieldItem[j])) {
                                    field.setCheck(true);
                                    break;
                                } else {
                                    field.setCheck(false);
                                }
                            }
                            fieldInfos.add(field);
                        }
                    } else {
                    // A code other than 1 shows the server's message, and fieldInfos stays empty
                    // after the clear, so the dialog opens with no items.
                    Toast.makeText(EditDakaInformationActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }

            }catch(
            Exception e)

            {
                e.printStackTrace();

            }

        }

        @Override
        public void onError(Throwable ex,boolean isOnCallback){

            Toast.makeText(EditDakaInformationActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex){

        }

        @Override
        public void onFinished(){
        }
    });

}

    /**
     * Back only finishes this screen. Nothing edited is saved.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Comma-joined dicids of the chosen fields. It is seeded by initView, replaced by the dialog's
     * confirm, read by getField for pre-checking, and sent by Updata.
     */
    private String spinnerSelectedItemId;
}
