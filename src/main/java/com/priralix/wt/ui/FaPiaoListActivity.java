/*
 * Lists the user's invoice titles from CommenUrl.getUserHqfp() in one of two modes, chosen by the
 * "fromType" intent extra. In mode 0 a tap opens AddFaPiaoActivity to edit the tapped title. In
 * mode 1 the list is a single-choice picker: pickFpId tracks the choice, and back or the confirm
 * button returns it to the caller. onResume reloads page 1 each time the activity shows, so titles
 * added or edited in AddFaPiaoActivity appear on return. Loading uses getData, a handler that
 * replaces or appends by state code, and the refresh and load-more callbacks.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.FaPiaoListAdapter;
import com.priralix.wt.entity.FaPiaoObject;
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

public class FaPiaoListActivity extends Activity implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener {

    private FaPiaoListAdapter<FaPiaoObject> adapter;
    @ViewInject(R.id.lv)
    AutoListView lstv;
    @ViewInject(R.id.ll_confirm)
    RelativeLayout mBtnConfirm;

    Loadding loadding;
    private List<FaPiaoObject> infos = new ArrayList<FaPiaoObject>();
    List<String> results = new ArrayList<String>();

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    int mState;
    int page = 1;
    /**
     * Mode read once in initData: 0 manages titles, 1 picks one; any other value makes row taps do
     * nothing.
     */
    int fromType;
    /**
     * Title id to preselect in pick mode; "0" means none was given, so onSuccess picks the first
     * row and stores its id here.
     */
    String fapiaoId;
    /**
     * Id of the row currently marked picked; the tap handler and onSuccess keep it in step with
     * the isPick flags, and back and confirm look it up.
     */
    String pickFpId = "0";
    private String iid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_piao_list);
        x.view().inject(this); //必须的
        initView();
        initData();
    }

    /**
     * onResume also runs after onCreate, so it performs the first load. initData has already set
     * fromType and fapiaoId by then, and onSuccess reads both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        getData(2);
    }

    private void initView() {
        loadding = new Loadding(FaPiaoListActivity.this);
        adapter = new FaPiaoListAdapter<FaPiaoObject>(FaPiaoListActivity.this, infos);
        lstv.setOnRefreshListener(FaPiaoListActivity.this);
        lstv.setOnLoadListener(FaPiaoListActivity.this);
        lstv.setAdapter(adapter);
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the footer (the list's last position) do nothing. Other positions map to
                // infos[position - 1].
                if (position!= lstv.getCount() - 1) {
                    switch (fromType){
                        case 0:
                            Bundle bundle=new Bundle();
                            // Mode 0 sends the whole tapped object serialized under "faPiaoObject"
                            // with type "1", where the add button sends type "0" and no object.
                            FaPiaoObject entity= infos.get(position - 1);
                            bundle.putSerializable("faPiaoObject",entity);
                            startActivity(new Intent(getApplicationContext(), AddFaPiaoActivity.class).putExtra("type","1").putExtras(bundle));
                            break;
                        case 1:
                            // Tapping the row already picked changes nothing, so a tap moves the
                            // pick but never clears it. Otherwise the old row is found by pickFpId
                            // and unmarked before the new one is marked. Example: with pickFpId
                            // "7", tapping the row with id "9" unmarks row 7, marks row 9 and sets
                            // pickFpId to "9".
                            if (!infos.get(position - 1).getIsPick()) {
                                for (int i=0;i<infos.size();i++){
                                    if (infos.get(i).getFpId().equals(pickFpId)){
                                        infos.get(i).setIsPick(false);
                                        break;
                                    }
                                }
                                infos.get(position - 1).setIsPick(true);
                                pickFpId=infos.get(position - 1).getFpId();
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }

                }
            }
        });


    }

    private void initData() {
        Intent intent=getIntent();
        // Integer.parseInt throws NumberFormatException when the extra is missing or not numeric,
        // so every caller must send "fromType" as a numeric string.
        fromType= Integer.parseInt(intent.getStringExtra("fromType"));
        switch (fromType){
            case 0:
                fapiaoId="0";
                break;
            case 1:
                // In pick mode the caller names the title to preselect, and the confirm button is
                // shown.
                fapiaoId=intent.getStringExtra("fapiaoId");
                mBtnConfirm.setVisibility(View.VISIBLE);
                break;
        }
        mtitleTextView.setText("发票抬头管理");
    }

    /**
     * Merges a parsed page by state code: 0 replaces after a refresh, 1 appends after load-more,
     * and 2 replaces after the onResume load without closing any gesture.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            List<FaPiaoObject> result = (List<FaPiaoObject>) msg.obj;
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

    private List<FaPiaoObject> getData(final int state) {
        mState = state;
        RequestParams params = new RequestParams(CommenUrl.getUserHqfp());
        params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures show no message here; the rows already shown are kept.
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
                List<FaPiaoObject> mResult = new ArrayList<FaPiaoObject>();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 1) {
                        JSONArray array = object.getJSONArray("data");
                        FaPiaoObject entity = null;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mObject = array.getJSONObject(i);
                            String jsonString = mObject.toString();
                            Gson gson = new Gson();
                            entity = gson.fromJson(jsonString, FaPiaoObject.class);
                            // Preselection runs only in pick mode, while parsing and before
                            // handler swaps the rows in. Example: with fapiaoId "0" and rows with
                            // ids 7 and 9, row 7 is picked and fapiaoId becomes "7". Later reloads
                            // and pages then match row 7 by id instead of taking each page's first
                            // row.
                            if (fromType==1){
                                if (fapiaoId.equals("0") && i==0){
                                    entity.setIsPick(true);
                                    pickFpId=entity.getFpId();
                                    fapiaoId=entity.getFpId();//自动默认选择第一项
                                }else if (entity.getFpId().equals(fapiaoId)){
                                    pickFpId=entity.getFpId();
                                    entity.setIsPick(true);//选中传入的发票抬头
                                }
                            }
                            mResult.add(entity);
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


    @Event(value = {R.id.iv_back, R.id.addBtn,R.id.ll_confirm}, type = View.OnClickListener.class)

    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // In pick mode back returns the picked title the same way confirm does. If no
                // loaded row matches pickFpId, the tap does nothing and the activity stays open.
                if (fromType==1){
                    for (int i=0;i<infos.size();i++){
                        if (infos.get(i).getFpId().equals(pickFpId)){
                            Intent intent=new Intent();
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("fpEntity",infos.get(i));
                            intent.putExtras(bundle);
                            // Both back and confirm report RESULT_CANCELED and put the picked
                            // entity under "fpEntity".
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    }
                }else {
                    finish();
                }
                break;
            case R.id.addBtn:
                // Opens AddFaPiaoActivity with type "0" and no title object; the onResume reload
                // shows any title saved there.
                Intent intent = new Intent(getApplicationContext(), AddFaPiaoActivity.class);
                intent.putExtra("type","0");
                startActivity(intent);
                break;
            case R.id.ll_confirm:
                // The confirm button is made visible only in pick mode, in initData; it returns
                // the row whose id equals pickFpId.
                for (int i=0;i<infos.size();i++){
                    if (infos.get(i).getFpId().equals(pickFpId)){
                        Intent resultIntent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("fpEntity",infos.get(i));
                        resultIntent.putExtras(bundle);
                        setResult(RESULT_CANCELED, resultIntent);
                        finish();
                    }
                }
                break;
        }
    }
}
