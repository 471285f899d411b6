/*
 * Form for creating or editing a FaPiaoObject entry with four fields, chosen by the "type" intent
 * extra. With "1", the entry passed as "faPiaoObject" is preloaded and deletion is offered; any
 * other value starts blank and hides the delete button. Saving checks the fields in order, then
 * posts them either to the add endpoint with the user id or to the edit endpoint with fpId.
 * Deleting asks for confirmation in a custom dialog and then posts fpId to the delete endpoint.
 * Either request closes the activity when the server answers code 1.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.entity.FaPiaoObject;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddFaPiaoActivity extends Activity {

    TextView mTitle, deleteBtn;
    Button btn_que;
    ImageView mBack;
    EditText taiTouEdit, nameEdit, phoneEdit, addreEdit;
    Loadding loadding;
    /**
     * fpId is set only when editing and is sent as id by the edit and delete requests; type keeps
     * the raw intent extra.
     */
    String fpId, type;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fa_piao);
        initView();
    }

    private void initView() {
        taiTouEdit = findViewById(R.id.et_taitou);
        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone);
        addreEdit = findViewById(R.id.et_addre);
        mTitle = findViewById(R.id.tv_title);
        deleteBtn = findViewById(R.id.deleteBtn);
        btn_que = findViewById(R.id.btn_que);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // The type extra must be present, since a missing value makes equals throw here.
        if (type.equals("1")) {
            // Edit mode needs the serializable extra: its values fill the form, and fpId keeps the
            // entry's identity for later requests.
            FaPiaoObject entity = (FaPiaoObject) intent.getSerializableExtra("faPiaoObject");
            fpId = entity.getFpId();
            taiTouEdit.setText(entity.getTaiTou());
            nameEdit.setText(entity.getName());
            phoneEdit.setText(entity.getPhone());
            addreEdit.setText(entity.getAddress());
            mTitle.setText("发票修改");
            btn_que.setText("确认修改");
        } else {
            mTitle.setText("发票添加");
            btn_que.setText("确认添加");
            // Delete is hidden when adding, since a new entry has no fpId to send.
            deleteBtn.setVisibility(View.GONE);
        }
        btn_que.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTianXiu();
            }
        });

        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("确认删除么？");
            }
        });

        // The Loadding instance is used by the request callbacks, which close it when a reply or
        // error arrives.
        loadding = new Loadding(this);
    }

    /**
     * Checks the trimmed fields in screen order and stops at the first empty one with its own
     * toast; a request is sent only when all four are filled.
     */
    public void addTianXiu() {
        String taiTou = taiTouEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String address = addreEdit.getText().toString().trim();
        if (TextUtils.isEmpty(taiTou)) {
            ToastUtils.showShort(getApplicationContext(), "发票抬头不能为空!");
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(getApplicationContext(), "收件人姓名不能为空!");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(getApplicationContext(), "联系电话不能为空!");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort(getApplicationContext(), "地址不能为空!");
        } else {
            RequestParams params;
            // Branches on "0" rather than "1": "0" adds under the current user id, and any other
            // value edits the entry identified by fpId.
            if (type.equals("0")) {
                params = new RequestParams(CommenUrl.getUserFptj());
                params.addBodyParameter("mid", new DataUtil(this).getUser());
            } else {
                params = new RequestParams(CommenUrl.getUserFpxg());
                params.addBodyParameter("id", fpId);
            }
            // Form fields map to the parameters title, contact, way (the phone) and address.
            params.addBodyParameter("title", taiTou);
            params.addBodyParameter("contact", name);
            params.addBodyParameter("way", phone);
            params.addBodyParameter("address", address);
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    loadding.close();
                    try {
                        int code = new JSONObject(result).getInt("code");
                        // Code 1 closes the screen; any other code keeps the form open with the
                        // entered values so the user can try again.
                        if (code == 1) {
                            Toast.makeText(AddFaPiaoActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(AddFaPiaoActivity.this, "操作失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loadding.close();
                    Toast.makeText(AddFaPiaoActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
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
     * Builds a confirmation dialog from view_dialog_exist; the dialog is shown first and the
     * inflated layout is attached to it at the end.
     */
    private void showDialog(String message) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        View view = View.inflate(this, R.layout.view_dialog_exist, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(message);

        Button ok = view.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the delete request, so it is not on screen while
                // the call runs.
                dialog.dismiss();
                RequestParams params = new RequestParams(CommenUrl.getUserFpsc());
                params.addBodyParameter("id", fpId);
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        loadding.close();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 1) {
                                // Both outcomes show the server's message text; only code 1 also
                                // closes the screen.
                                ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));
                                finish();
                            } else {
                                ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        loadding.close();
                        Toast.makeText(AddFaPiaoActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });

        Button cancel = view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The layout is attached at wrap-content size after both button listeners are wired.
        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}
