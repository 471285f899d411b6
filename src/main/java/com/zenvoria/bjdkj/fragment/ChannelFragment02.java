/*
 * Shows a paged product list for the channel id carried by a LectureInfo argument, fetched over
 * HTTP with xUtils and parsed with Gson. onCreateView starts the first load; pull-to-refresh
 * resets to page 1, and load-more asks for the next page. Each successful response is posted as a
 * Message whose what holds the request state, and handleMessage changes the list and notifies the
 * adapter. The page counter is state shared by all requests.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.zenvoria.bjdkj.bean.ChannelBean02;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ChannelAdapter02;
import com.zenvoria.bjdkj.ui.ProductActivity;
import com.zenvoria.bjdkj.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChannelFragment02 extends Fragment implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
private AutoListView lstv;
private LectureInfo info;
private String cid;
private List<ChannelBean02> infos=new ArrayList<>();
private ChannelAdapter02 adapter;
/**
 * Next page number to request: it starts at 1, onRefresh resets it to 1, and each successful
 * response increments it.
 */
private int page=1;
int mState;
@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_channel_02,null);
        lstv=view.findViewById(R.id.lstv);
        initView();
        Bundle bundle=getArguments();
        if(bundle!=null) {
        info= (LectureInfo) bundle.getSerializable("lectureInfo");
        cid=info.getCid();
        // With a null cid no first request is made, so the list stays empty until the user
        // refreshes.
        if(cid!=null){
        getData(2);
        }
        }
        return view;
        }




private void initView(){
        adapter=new ChannelAdapter02(getActivity(),infos);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setAdapter(adapter);
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is shifted down by one, so position 1 opens infos[0]. Position 0
        // and any position past the end of infos are ignored.
        if(position-1>=0&&infos.size()>0&&infos.size()>position-1){
        Intent intent=new Intent(getActivity(), ProductActivity.class);
            // Concatenating with "" passes the id as a String extra.
            intent.putExtra("id",infos.get(position-1).getId()+"");
        startActivity(intent);
        }
        }
        });
        }
// state: 0 = refresh, 1 = load more, 2 = initial load
private void getData(final int state) {
         mState = state;
        String url = CommenUrl.getHotProduct();
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cid",cid);
        params.addBodyParameter("page",String.valueOf(page));
        params.addBodyParameter("typeid","14");
        params.addBodyParameter("type","1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<ChannelBean02> mResult = new ArrayList<>();
                int listCount = 0;
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 1) {
                        JSONArray array = json.getJSONArray("data");
                        // listCount stays 0 when code is not 1 or the JSON cannot be read, and
                        // that 0 still reaches the handler.
                        listCount = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mObject = array.getJSONObject(i);
                            String jsonString = mObject.toString();
                            Gson gson = new Gson();
                            ChannelBean02 product = gson.fromJson(jsonString, ChannelBean02.class);
                            mResult.add(product);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page advances even when code is not 1 or parsing failed, so the next
                // load-more skips ahead.
                page ++;
                Message msg = new Message();
                // The state selects the branch in handleMessage, and arg1 carries the number of
                // items in this response.
                msg.what = state;
                msg.obj = mResult;
                msg.arg1 = listCount;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // On error no message is sent, so infos and page stay as they were; the refresh or
                // load-more ends.
                Log.i("++++++", throwable.toString());
                if (state == 0) {
                    lstv.onRefreshComplete();
                } else if (state == 1) {
                    lstv.onLoadComplete();
                }
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            List<ChannelBean02> result = (List<ChannelBean02>) msg.obj;
            int listCount = msg.arg1;
            switch (msg.what) {
                // A refresh clears its indicator and replaces the data. The initial load replaces
                // the data without ending any indicator. A load-more ends its indicator and
                // appends to the list.
                case 0:
                    lstv.onRefreshComplete();
                    infos.clear();
                    infos.addAll(result);
                    break;
                case 2:
                    infos.clear();
                    infos.addAll(result);
                    break;
                case 1:
                    lstv.onLoadComplete();
                    infos.addAll(result);
                    break;
            }
            // This runs for every state with this response's item count, for example 0 after an
            // empty or unreadable reply.
            lstv.setResultSize(listCount);
            adapter.notifyDataSetChanged();
        }
    };
/**
 * Builds a new fragment whose arguments hold info under the "lectureInfo" key that onCreateView
 * reads. This instance is left unchanged.
 */
public ChannelFragment02 newInstance(LectureInfo info){
    Bundle bundle=new Bundle();
    bundle.putSerializable("lectureInfo",info);
    ChannelFragment02 fragment=new ChannelFragment02();
    fragment.setArguments(bundle);
    return  fragment;
}
    @Override
    public void onRefresh() {
        // The page is reset before the request so a refresh fetches page 1. Its success then moves
        // the counter to 2 for the next load-more.
        page = 1;
        getData(0);
    }
    @Override
    public void onLoad() {
        // The page is left as it is, so this asks for the page after the last successful response.
        getData(1);
    }
}
