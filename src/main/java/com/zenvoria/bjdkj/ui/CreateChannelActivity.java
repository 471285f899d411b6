/*
 * Collects the fields for a new channel, validates them, and posts them together with a cover
 * image so the server can review the channel. onCreate injects the views, fills the fixed
 * attribute and status lists, starts getLab to load channel labels asynchronously, and attaches
 * the click listeners. Three popups write the chosen label id, type id and status code into
 * fields, while the image and city pickers report back through onActivityResult. Submitting runs
 * check, which copies the text inputs into fields and stops at the first gap; only if it passes
 * does save send those fields, and a reply with code 1 closes the screen.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.cityPicker.CityActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.SpinnerListAdapter;
import com.zenvoria.bjdkj.ctl.SpinnerMapAdapter;
import com.zenvoria.bjdkj.utils.BitmapUtils;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CreateChannelActivity extends Activity{
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.tv_lab_spinner)
    TextView mLab;
    @ViewInject(R.id.tv_lstatus)
    TextView mStatus;
    @ViewInject(R.id.tv_attribute_spinner)
    TextView mAttribute;
    @ViewInject(R.id.tv_city)
    TextView mCity;
    @ViewInject(R.id.updata_photo)
    TextView mUpdataPhoto;
    @ViewInject(R.id.et_channel_name)
    EditText mChannelName;
    @ViewInject(R.id.et_channel_describe)
    EditText mDescribute;
    @ViewInject(R.id.tv_agency)
    EditText mAgency;
    @ViewInject(R.id.tv_person)
    EditText mPerson;
    @ViewInject(R.id.tv_phone)
    EditText mPhone;
    @ViewInject(R.id.iv_photo)
    ImageView mImageView;
    @ViewInject(R.id.bt_submit_channel)
    Button submit;
    /**
     * Each entry holds the keys "id" and "name" and is filled by getLab; until that reply arrives
     * the label popup has no items, and no label can be chosen.
     */
    private List<Map<String, String>> labList = new ArrayList<>();
    private List<String> attributeList = new ArrayList<>();
    private List<String> statusList = new ArrayList<>();
    PopupWindow popupWindow;
    Loadding loadding;

    /**
     * Form values that check and the popups fill and that save reads; each stays null until it is
     * set.
     */
    String picturePath = null;
    String name = null;
    String labSelectedItemId = null;
    String attributeSelectedItemId = null;
    String labelname = null;
    String description = null;
    String city = null;
    String person = null;
    String phone = null;
    String agency = null;
    /**
     * The default "3" matches statusList index 0 ("开放"), so submitting without opening the status
     * popup sends open.
     */
    String lstatus = "3";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_create_channel);
        x.view().inject(this);
        initView();
        getLab();
        setListener();


    }

    /**
     * 标题栏和下拉选中初始化
     */
    private void initView() {
        mtitleTextView.setText("创建频道");

        // 频道属性
        attributeList.add("个人");
        attributeList.add("机构");

        // 直播状态
        statusList.add("开放");
        statusList.add("关闭");

        // save shows and closes this dialog, so it has to exist before any submit can happen.
        loadding = new Loadding(this);

    }

    /**
     * 下拉框监听
     */
    private void setListener() {

        mLab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLabPopupWindow(view);
            }
        });

        mAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttributePopupWindow(view);
            }
        });

        mStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStatusPopupWindow(view);
            }
        });

        // 图片点击事件
        mUpdataPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image picker and the city picker both use request code 0, so
                // onActivityResult tells them apart only by what the returned intent carries.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 0);
            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 0);
            }
        });

        // 城市点击事件
        mCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateChannelActivity.this, CityActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // 提交数据
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save runs only when check returns true, which guarantees that picturePath and
                // the other fields are non-empty before new File(picturePath) is built.
                if (check()) {
                    save();
                }
            }
        });

    }

    /**
     * 频道标签下拉选项
     */
    private void showLabPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
        ListView lv = contentView.findViewById(R.id.popwindow);
        SpinnerMapAdapter adapter = new SpinnerMapAdapter(labList, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The keys "name" and "id" are the ones getLab puts into each map.
                mLab.setText(labList.get(i).get("name"));
                labSelectedItemId = labList.get(i).get("id");
                Log.i("labSelectedItemId", labSelectedItemId);
                // This dismisses the popup that is showing, because each show method reassigns the
                // popupWindow field just before it displays a popup.
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));

        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view);
    }

    /**
     * 频道属性下拉选项
     */
    private void showAttributePopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
        ListView lv = contentView.findViewById(R.id.popwindow);
        SpinnerListAdapter adapter = new SpinnerListAdapter(attributeList, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any index other than 0 is treated as "机构" with type "2".
                if (i == 0) {
                    mAttribute.setText("个人");
                    attributeSelectedItemId = "1";
                } else {
                    mAttribute.setText("机构");
                    attributeSelectedItemId = "2";
                }
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view);
    }

    /**
     * 直播
     * 状态下拉选项
     */
    private void showStatusPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
        ListView lv = contentView.findViewById(R.id.popwindow);
        SpinnerListAdapter adapter = new SpinnerListAdapter(statusList, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mStatus.setText(statusList.get(i));
                // For example, tapping "关闭" at index 1 sets lstatus to "5".
                if (i == 0) {
                    lstatus = "3";
                } else if (i == 1) {
                    lstatus = "5";
                }
                popupWindow.dismiss();
            }
        });
        // Being focusable with a background drawable lets an outside tap close the popup and leave
        // lstatus unchanged.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view);
    }

    @Event(value = {R.id.iv_back, R.id.bt_submit_channel}, type = View.OnClickListener.class)
    private void onButtonClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Along this path the form opens ReturnUserActivity and then closes itself; neither
            // check nor save is called.
            case R.id.bt_submit_channel:
                intent.setClass(CreateChannelActivity.this, ReturnUserActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 请求标签列表
     */
    private void getLab() {
        // The label request sends no parameters, and its reply fills labList once for the
        // activity's lifetime.
        RequestParams params = new RequestParams(CommenUrl.getChannelLab());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    int code = object.getInt("code");
                    Log.e("code2", Integer.toString(code));
                    // Each element's "dicid" and "dicname" become one map. Entries are appended
                    // rather than replaced, so running this callback a second time would duplicate
                    // the labels.
                    if (code == 1) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Log.e("dicname", array.getJSONObject(i).getString("dicname"));
                            Log.e("dicname id", array.getJSONObject(i).getString("dicid"));
                            Map<String, String> map = new HashMap<>();
                            map.put("id", array.getJSONObject(i).getString("dicid"));
                            map.put("name", array.getJSONObject(i).getString("dicname"));
                            labList.add(map);
                        }
                    } else {
                        // On any other code the server message is shown and labList stays empty,
                        // which leaves the label popup blank.
                        Toast.makeText(CreateChannelActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs the error, so the label list stays empty with no
                    // message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CreateChannelActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_SHORT).show();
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
     * 保存数据到服务器。
     */
    private void save() {
        // The dialog is closed in onSuccess after the code is read or on a reply without one, and
        // in onError.
        loadding.show("正在提交数据...");
        // Every field sent here was filled by check or a popup; the cover image goes as the File
        // at the compressed path.
        RequestParams params = new RequestParams(CommenUrl.getCreateChannel());
        params.addBodyParameter("mid", new DataUtil(this).getUser());
        params.addBodyParameter("name", name);
        params.addBodyParameter("type", attributeSelectedItemId);
        params.addBodyParameter("label", labSelectedItemId);
        params.addBodyParameter("description", description);
        params.addBodyParameter("logoPic", new File(picturePath));
        params.addBodyParameter("city", city);
        params.addBodyParameter("contact", person);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("status", lstatus);
        params.addBodyParameter("agency", agency);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    Log.i("result", result);
                    object = new JSONObject(result);
                    // The dialog closes only after "code" has been read; if reading it throws, the
                    // catch block closes the dialog instead.
                    int code = object.getInt("code");
                    loadding.close();
                    if (code == 1) {
                        // The application context is used for the toast because the activity
                        // finishes right after it is shown.
                        ToastUtils.showShort(getApplicationContext(), "您的频道资料已经提交审核！");
                        finish();
                    } else {
                        Toast.makeText(CreateChannelActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadding.close();
                    // The user sees the JSON parse error text, and the form stays filled so it can
                    // be submitted again.
                    Toast.makeText(CreateChannelActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadding.close();
                // The exception message is shown, and all the entered values stay in place for
                // another attempt.
                Toast.makeText(CreateChannelActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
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
     * The checks run in a fixed order: name, label, type, city, contact, phone, description,
     * agency and then cover image. Each text input is copied into its field as it is checked, and
     * the first gap shows a toast and makes the method return false. Fields after that gap keep
     * their earlier values until a later call reaches them.
     */
    private boolean check() {
        boolean passed = false;
        name = mChannelName.getText().toString();
        if (name == null || name.equals("")) {
            Toast.makeText(this, "请填写频道名称", Toast.LENGTH_SHORT).show();
        } else if (labSelectedItemId == null || labSelectedItemId.equals("")) {
            Toast.makeText(this, "请选择频道标签", Toast.LENGTH_SHORT).show();
        } else if (attributeSelectedItemId == null || attributeSelectedItemId.equals("")) {
            Toast.makeText(this, "请选择频道属性", Toast.LENGTH_SHORT).show();
        } else {
            city = mCity.getText().toString();
            if (city == null || city.equals("")) {
                Toast.makeText(this, "请填写所在城市", Toast.LENGTH_SHORT).show();
            } else {
                person = mPerson.getText().toString();
                if (person.equals("") || person == null) {
                    Toast.makeText(this, "请连写联系人姓名", Toast.LENGTH_SHORT).show();
                } else {
                    phone = mPhone.getText().toString();
                    if (phone.equals("") || phone == null) {
                        Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
                    } else {
                        // The phone number must be exactly 11 characters long; for example, a
                        // 10-digit entry is rejected here even though it is not empty.
                        if (phone.length() != 11) {
                            Toast.makeText(this, "电话号码格式错误，请检查", Toast.LENGTH_SHORT).show();
                        } else {
                            description = mDescribute.getText().toString();
                            if (description.equals("") || description == null) {
                                Toast.makeText(this, "请填写频道描述", Toast.LENGTH_SHORT).show();
                            } else {
                                agency = mAgency.getText().toString();
                                if (agency == null || agency.equals("")) {
                                    Toast.makeText(this, "请填写所属机构", Toast.LENGTH_SHORT).show();
                                } else {
                                    // picturePath is set only in onActivityResult, so a cover
                                    // image must be picked before submitting can pass.
                                    if (picturePath == null || picturePath.equals("")) {
                                        Toast.makeText(this, "请设置频道封面图", Toast.LENGTH_SHORT).show();
                                    } else
                                        passed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return passed;
    }

    /**
     * 图片显示
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch runs for any OK result that carries an intent, and it reads the chosen
        // image's file path from the MediaStore DATA column of the returned content Uri.
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == 0) {
                Uri selectedImage = data.getData();
                Log.i("Uri---", selectedImage.toString());

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // moveToFirst positions the cursor on the single matching row before the column
                // value is read.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                // 压缩图片
                picturePath=BitmapUtils.compressBitmap(picturePath);
                Uri uri = Uri.parse(picturePath);
                mImageView.setImageURI(uri);
                Log.e("picturePath", picturePath);
                cursor.close();
            }
        }
        // 获取城市
        if (data != null) {
            String name = data.getStringExtra("name");
            if (requestCode == 0) {
                if (!TextUtils.isEmpty(name)) {
                    mCity.setText(name);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the form and discards any entered values.
        finish();
    }
}
