/*
 * Shows a paged list of issued invoice records, fetched by POST from CommenUrl.getFpList() with
 * the user id and a page number. getData starts each request, and its callback parses the JSON
 * "data" array into FaPiaoKj objects. It then posts them with a state code to handler, which
 * replaces or appends to infos and redraws the adapter. The code says which gesture finished: 0
 * pull-to-refresh, 1 load-more, 2 the first load from initData. Tapping a row opens
 * FaPiaoOrderActivity for that record's id.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.FaPiaoKjListAdapter;
import com.priralix.wt.entity.FaPiaoKj;
import com.priralix.wt.untils.ToastUtils;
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

public class FaPiaoKjListActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private FaPiaoKjListAdapter<FaPiaoKj> adapter;

    @ViewInject(R.id.lstv)
    AutoListView lstv;
    Loadding loadding;
    /**
     * Backing list shared with the adapter; handler changes it in place, so the adapter keeps
     * seeing the same instance.
     */
    private List<FaPiaoKj> infos = new ArrayList<FaPiaoKj>();

    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    int mState;
    /**
     * Next page to request: it starts at 1, grows by one after each onSuccess and is reset to 1 by
     * onRefresh. Example: the first load asks page 1 (page becomes 2), load-more asks page 2 and
     * appends (page 3), and refresh asks page 1 again and replaces the list.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_piao_kj_list);
        // Injection fills lstv, iv_back and mtitleTextView and binds onButtonClick, so it must run
        // before initView and initData touch those views.
        x.view().inject(this); //必须的
        initView();
        initData();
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

    private void initView() {
        adapter = new FaPiaoKjListAdapter<FaPiaoKj>(FaPiaoKjListActivity.this, infos);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setAdapter(adapter);
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position p maps to infos[p - 1], so position 0 and positions past the end of
                // the list are ignored. Example: p = 3 with 5 items opens the record at index 2.
                if ((position - 1) >= 0 && infos.size() > 0 && infos.size() > (position - 1)) {
                    startActivity(new Intent(getApplicationContext(), FaPiaoOrderActivity.class).putExtra("iid", infos.get(position - 1).getId()));
                }
            }
        });
    }

    private void initData() {
        loadding = new Loadding(FaPiaoKjListActivity.this);
        mtitleTextView.setText("发票开具列表");
        getData(2);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread here, so infos and the list view change on that thread. what carries the state
     * code, obj the parsed list and arg1 the row count.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            List<FaPiaoKj> result = (List<FaPiaoKj>) msg.obj;
            int listCount = msg.arg1;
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
                default:
                    break;
            }
            // Tells the list view how many rows the last request gave; this is 0 when the body's
            // code was not 1.
            lstv.setResultSize(listCount);
            adapter.notifyDataSetChanged();
        }
    };

    private List<FaPiaoKj> getData(final int state) {
        mState = state;
        RequestParams params = new RequestParams(CommenUrl.getFpList());
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getApplicationContext(), "服务器连接失败，请检查网络");
                // Only the gesture that started this request is closed; state 2 calls neither
                // method. The rows already shown are kept and redrawn with a result size of 0.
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
                List<FaPiaoKj> mResult = new ArrayList<FaPiaoKj>();
                int listCount = 0;
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Any code other than 1 leaves mResult empty and listCount 0. A JSONException
                    // stops parsing but keeps the items parsed so far.
                    if (code == 1) {
                        JSONArray array = object.getJSONArray("data");
                        listCount = array.length();
                        FaPiaoKj info = null;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mObject = array.getJSONObject(i);
                            String jsonString = mObject.toString();
                            Gson gson = new Gson();
                            info = gson.fromJson(jsonString, FaPiaoKj.class);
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
                msg.arg1 = listCount;
                handler.sendMessage(msg);
            }
        });
        return infos;
    }

    @Override
    public void onRefresh() {
        // Resetting page before the request makes the refresh fetch page 1, which handler then
        // uses to replace the whole list.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        getData(1);
    }

}
