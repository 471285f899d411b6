/*
 * Shows the orders that belong to one issued invoice, whose id arrives as the "iid" extra from
 * FaPiaoKjListActivity. getData posts the user id, iid and page to CommenUrl.getFpDetal() and
 * parses the "data" array into MyBoughtInfo items. It hands them with a state code to handler,
 * which replaces or appends to infos. The adapter receives myItemListener at construction, and
 * clicks on order rows go through it to open OrderInfoActivity for that order.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.MyBoughtAdapter;
import com.priralix.wt.entity.MyBoughtInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FaPiaoOrderActivity extends Activity implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener {
    private MyBoughtAdapter<MyBoughtInfo> adapter;
    @ViewInject(R.id.lstv)
    AutoListView lstv;
    Loadding loadding;
    /**
     * Backing list shared with the adapter and changed in place by handler.
     */
    private List<MyBoughtInfo> infos = new ArrayList<MyBoughtInfo>();
    List<String> results = new ArrayList<String>();

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    int mState;
    /**
     * Next page to request: 1 at start, one higher after each onSuccess, and back to 1 on refresh.
     */
    int page = 1;
    /**
     * Invoice id set once in initData; every page request sends it.
     */
    private String iid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_piao_order);
        // Injection must come before initView, which uses lstv, and before initData, which sets
        // mtitleTextView.
        x.view().inject(this); //必须的
        initView();
        initData();
    }

    private void initView() {
        loadding = new Loadding(FaPiaoOrderActivity.this);
        // myItemListener is a field initialized when the activity is constructed, so it is already
        // set when passed here.
        adapter = new MyBoughtAdapter<MyBoughtInfo>(FaPiaoOrderActivity.this, infos,myItemListener);
        lstv.setOnRefreshListener(FaPiaoOrderActivity.this);
        lstv.setOnLoadListener(FaPiaoOrderActivity.this);
        lstv.setAdapter(adapter);
    }

    private void initData() {
        // iid must be set before getData(2), because the request parameters are built from it at
        // once.
        iid=getIntent().getStringExtra("iid");
        mtitleTextView.setText("发票内订单");
        getData(2);
    }

    /**
     * Merges a parsed page by state code: 0 replaces and closes the refresh, 1 appends and closes
     * load-more, and 2 replaces for the first load.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            List<MyBoughtInfo> result = (List<MyBoughtInfo>) msg.obj;
            switch (msg.what) {
                case 0:
                    lstv.onRefreshComplete();
                    infos.clear();
                    infos.addAll(result);
                    break;
                case 1:
                    lstv.onLoadComplete();
                    infos.addAll(result);
                    break;
                case 2:
                    infos.clear();
                    infos.addAll(result);
                    break;
            }
            // The size of the page just parsed, which is 0 when the body's code was not 1.
            lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };

    private List<MyBoughtInfo> getData(final int state) {
        mState = state;
        RequestParams params = new RequestParams(CommenUrl.getFpDetal());
        params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
        params.addBodyParameter("iid", iid);
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures show no message here; only the started gesture is closed, and the rows
                // already shown are kept.
                if (state == 0) {
                    lstv.onRefreshComplete();
                } else if (state == 1) {
                    lstv.onLoadComplete();
                }
                lstv.setResultSize(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                List<MyBoughtInfo> mResult = new ArrayList<MyBoughtInfo>();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Any code other than 1 leaves the list empty; a JSONException keeps the items
                    // parsed so far.
                    if (code == 1) {
                        JSONArray array = object.getJSONArray("data");
                        MyBoughtInfo info = null;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mObject = array.getJSONObject(i);
                            String jsonString = mObject.toString();
                            Gson gson = new Gson();
                            info = gson.fromJson(jsonString, MyBoughtInfo.class);
                            // Every order is shown as not picked, whatever the server sent.
                            info.setIsPick(false);
                            mResult.add(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // page grows on every success, whatever code the body carried.
                page++;
                Message msg = new Message();
                msg.what = state;
                msg.obj = mResult;
                handler.sendMessage(msg);
            }
        });
        return infos;
    }

    @Override
    public void onRefresh() {
        // Resetting page makes the refresh fetch page 1, which handler uses to replace the list.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        getData(1);
    }


    @Event(value = {R.id.iv_back}, type = View.OnClickListener.class)

    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 订单内容点击事件
     **/
    private View.OnClickListener myItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click relies on the view's tag holding the row's MyBoughtInfo; a tag of any
            // other type fails this cast with ClassCastException.
            MyBoughtInfo entity = (MyBoughtInfo) v.getTag();
            Bundle bundle = new Bundle();
            // The order is sent serialized under "MyBoughtInfo".
            bundle.putSerializable("MyBoughtInfo", entity);
            startActivity(new Intent(getApplicationContext(), OrderInfoActivity.class).putExtras(bundle)
            );
        }
    };
}
