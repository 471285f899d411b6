/*
 * Shows one of four lecture lists for the current user, chosen by the "disType" string extra, in a
 * list that refreshes on pull-down and loads further pages at the bottom. getData posts a page
 * request to the endpoint for that list type and parses the reply into LectureInfo objects. It
 * sends them to MyHandler with the request mode in msg.what, and the handler replaces or appends
 * the shared infos list that the adapter renders. The page counter starts at 1, is reset by
 * onRefresh and grows after each successful response. Tapping a collected lecture opens it
 * directly; any other lecture first passes a runtime permission check and a server status check
 * before the live screen opens.
 */
package com.zenvoria.bjdkj.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.AutoListView.OnLoadListener;
import com.zenvoria.bjdkj.weight.AutoListView.OnRefreshListener;
import com.zenvoria.bjdkj.weight.Loadding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Registered as both the refresh and the load-more listener of the list, so a pull-down calls
 * onRefresh and reaching the bottom calls onLoad.
 */
public class MyRelativeLectureActivity extends Activity implements OnRefreshListener, OnLoadListener {

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    @ViewInject(R.id.lstv)
    AutoListView lstv;
    private LectureAdapter<LectureInfo> adapter;
    /**
     * Backing list shared with the adapter; MyHandler changes it and then calls
     * notifyDataSetChanged so the rows redraw.
     */
    private List<LectureInfo> infos = new ArrayList<LectureInfo>();
    /**
     * Raw JSON text of each lecture received, appended in arrival order before Gson parses it.
     */
    private List<String> results = new ArrayList<>();
    private int disType = 1;//1-我创建的 2-我主讲的 3-我管理的 4-我收藏的
    int id;
    /**
     * Next page to request: 1 after onRefresh and incremented after each successful response, so
     * the first load fetches page 1 and the next onLoad fetches page 2.
     */
    int page = 1;
    /**
     * Mode of the latest request (0 refresh, 1 load more, 2 first load), copied into msg.what so
     * the handler knows whether to replace or append.
     */
    int mState;
    Loadding loading;

    /**
     * Request code that ties the permission request in isPowerRequest to
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_AUDIO = 1;

    /**
     * Lecture id of the last tapped row, kept in a field because the permission result arrives
     * later in a separate callback that still needs to know which lecture to check.
     */
    private String handLid;

    /**
     * Every entry must be granted before the lecture status is checked; when any is missing, the
     * whole array is requested at once.
     */
    public static final String[] purview = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};// 相机,语音权限,SD卡读写权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_relative_lecture);
        ActivityControl.addActivity(this);
        // Injection must run before initView, which uses the injected title and list views; it
        // also binds the @Event back-button handler.
        x.view().inject(this);
        initView();
        initData();
    }


    private void initView() {
        // The extra arrives as a string and is parsed as a number; values 1 to 4 pick the title
        // here and the endpoint in getData.
        disType = Integer.parseInt(getIntent().getStringExtra("disType"));
        switch (disType) {
            case 1:
                mtitleTextView.setText("我创建的讲座");
                break;
            case 2:
                mtitleTextView.setText("我主讲的讲座");
                break;
            case 3:
                mtitleTextView.setText("我管理的讲座");
                break;
            case 4:
                mtitleTextView.setText("我收藏的讲座");
                break;
        }

        loading = new Loadding(this);
        // The adapter receives the same infos list that the handler edits, so changes show after
        // notifyDataSetChanged.
        adapter = new LectureAdapter<LectureInfo>(MyRelativeLectureActivity.this, disType, infos);

        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);

        lstv.setAdapter(adapter);
        lstv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // A tap on the footer does nothing.
                if (position == lstv.getCount() - 1)
                    return;
                // List positions are one ahead of infos indices, so position 1 maps to
                // infos.get(0).
                handLid = infos.get(position - 1).getLid();

                // Collected lectures (type 4) open the detail screen at once. Every other type
                // goes through checkStoragePermission, which may wait on a permission dialog
                // before checkLectureStatus runs.
                switch (disType) {
                    case 4:
                        startActivity(new Intent(getApplicationContext(), LectureActivity.class).putExtra("lid", handLid));
                        break;
                    default:
                        checkStoragePermission();
                        break;
                }

            }
        });
    }

    private void initData() {
        // The dialog stays open until the first response or error closes it.
        loading.show("正在提交数据...");
        // Mode 2 is the first load: the handler replaces the list without finishing a refresh or
        // load-more indicator.
        getData(2);
    }


    private void getData(int state) {
        mState = state;
        RequestParams params = null;
        // Each list type has its own endpoint and user parameter. Types 1 and 4 send getUser as
        // mid, type 2 sends it as tid together with type 1, and type 3 sends getMid as admin.
        switch (disType) {
            case 1:
                params = new RequestParams(CommenUrl.getCreateLectureList());
                params.addBodyParameter("mid", new DataUtil(MyRelativeLectureActivity.this).getUser());
                break;
            case 2:
                params = new RequestParams(CommenUrl.getGuestLectureList());
                params.addBodyParameter("tid", new DataUtil(MyRelativeLectureActivity.this).getUser());
                params.addBodyParameter("type", "1");
                break;
            case 3:
                params = new RequestParams(CommenUrl.getManageLectureList());
                params.addBodyParameter("admin", new DataUtil(MyRelativeLectureActivity.this).getMid());
                break;
            case 4:
                params = new RequestParams(CommenUrl.getCollectLectureList());
                params.addBodyParameter("mid", new DataUtil(MyRelativeLectureActivity.this).getUser());
                break;
        }
        // The page value is read when the request is built, so the number sent is the one before
        // this response increments it.
        params.addBodyParameter("page", page + "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("json_创建讲座列表", result);

                List<LectureInfo> mResult = new ArrayList<>();

                // One try covers the whole array, so a parse failure stops the loop, but lectures
                // parsed before it are still delivered.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Any code other than 1 leaves mResult empty; that empty list still reaches
                    // the handler and clears the list in modes 0 and 2.
                    if (code == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String jsonString = object.toString();
                            results.add(jsonString);

                            Gson gson = new Gson();
                            LectureInfo lectureInfo = gson.fromJson(jsonString, LectureInfo.class);
                            mResult.add(lectureInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loading.close();
                page++;
                Message msg = new Message();
                msg.what = mState;
                msg.obj = mResult;
                // Results are handed to the handler, which applies the mode read from mState to
                // the shared list and the adapter.
                handler.sendMessage(msg);

                // Only the created-lectures list gets the explanatory empty view.
                if (mResult.size() == 0 && disType == 1) {
                    setEmptyView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure the list gets a result size of 0 and the adapter redraws the
                // unchanged data.
                loading.close();
                Toast.makeText(MyRelativeLectureActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                lstv.setResultSize(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setEmptyView() {
        // The text view starts hidden and is added to the list's parent; AdapterView.setEmptyView
        // then shows it and hides the list whenever the adapter reports no items.
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        emptyView.setText("请在电脑端打开大咖讲主页（www.lecture-platform.example）\n登录后进行讲座创建和讲座管理");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) lstv.getParent()).addView(emptyView);
        lstv.setEmptyView(emptyView);
    }

    private MyHandler handler = new MyHandler(this);

    /**
     * Static class holding a WeakReference, so a pending message does not keep a finished activity
     * strongly reachable.
     */
    private static class MyHandler extends Handler {
        WeakReference<MyRelativeLectureActivity> mActivity;

        MyHandler(MyRelativeLectureActivity activity) {
            mActivity = new WeakReference<MyRelativeLectureActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyRelativeLectureActivity theActivity = mActivity.get();
            List<LectureInfo> result = (List<LectureInfo>) msg.obj;
            // Mode 0 ends the pull-down and replaces the data, mode 1 ends the footer load and
            // appends, and mode 2 only replaces. Example: after a first load of 10 items, a
            // load-more returning 10 leaves 20 in infos, while a refresh returning 10 leaves 10.
            switch (msg.what) {
                case 0:
                    theActivity.lstv.onRefreshComplete();
                    theActivity.infos.clear();
                    theActivity.infos.addAll(result);
                    break;
                case 1:
                    theActivity.lstv.onLoadComplete();
                    theActivity.infos.addAll(result);
                    break;
                case 2:
                    theActivity.infos.clear();
                    theActivity.infos.addAll(result);
                    break;
            }
            // The list receives the size of this batch, not the total number of items shown.
            theActivity.lstv.setResultSize(result.size());
            theActivity.adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh() {
        // Reset before getData so the refresh fetches the first page again.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        // Uses the current page, which the previous successful response has already advanced.
        getData(1);
    }


    @Event(value = {R.id.iv_back}, type = View.OnClickListener.class)
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 查看直播讲座状态
     */
    private void checkLectureStatus(final String handLid) {
        // Asks the server for this lecture's details as the current user. Code 1 opens the live
        // screen with the same lid, any other code shows a toast, and parse errors are only
        // printed.
        RequestParams params = new RequestParams(CommenUrl.getLectureDetil());
        params.addBodyParameter("uid", new DataUtil(MyRelativeLectureActivity.this).getUser());
        params.addBodyParameter("lid", handLid);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        startActivity(new Intent(getApplicationContext(), LectureLiveActivity.class).putExtra("lid", handLid));
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "数据获取失败，请稍候再试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyRelativeLectureActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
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
     * 检查读写权限
     */
    private void checkStoragePermission() {
        // checkLectureStatus runs at once only when every permission is held; otherwise it waits
        // for onRequestPermissionsResult.
        if (!isPower()) {
            isPowerRequest();
        } else {
            checkLectureStatus(handLid);
        }
    }

    /**
     * 读写权限
     *
     * @return true表示开启
     */
    private boolean isPower() {
        int i = 0;
        boolean has;
        // Below API 23 permissions are granted at install time, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (i = 0; i < purview.length; i++) {
                // Returns false at the first permission that is not granted.
                has = ContextCompat.checkSelfPermission(MyRelativeLectureActivity.this, purview[i]) == PackageManager.PERMISSION_GRANTED;
                if (!has) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 请求读写权限
     */
    private boolean isPowerRequest() {
        int i = 0;
        boolean has;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (i = 0; i < purview.length; i++) {
                has = ContextCompat.checkSelfPermission(MyRelativeLectureActivity.this, purview[i]) == PackageManager.PERMISSION_GRANTED;
                if (!has) {
                    // Requests the whole purview array under MY_PERMISSION_AUDIO, not just the
                    // missing entry.
                    ActivityCompat.requestPermissions(MyRelativeLectureActivity.this, purview, MY_PERMISSION_AUDIO);
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] results) {
        // Only this activity's request code is handled here; any other code goes to the
        // superclass.
        if (requestCode == MY_PERMISSION_AUDIO) {
            // When the first result is granted, the status check runs for the stored handLid.
            // Otherwise recording permission alone is requested again with the same code, so the
            // answer returns to this method.
            if (results[0] == PackageManager.PERMISSION_GRANTED) {
                checkLectureStatus(handLid);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSION_AUDIO);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
