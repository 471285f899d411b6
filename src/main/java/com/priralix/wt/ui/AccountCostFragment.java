/*
 * Shows a paged list of AccountInfo records for the current user, fetched from
 * CommenUrl.getCostAccount, with pull-to-refresh and load-more on an AutoListView. Each request
 * posts the user id and the shared page counter. The xUtils callback parses the JSON reply and
 * posts the rows to the handler. The handler's message code (2 for the first load, 0 for refresh,
 * 1 for load more) decides whether infos is replaced or extended before the adapter redraws. infos
 * is the list the adapter displays, and only the handler clears or fills it.
 */
package com.priralix.wt.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.AccountAdapter;
import com.priralix.wt.entity.AccountInfo;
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
import org.xutils.x;

public class AccountCostFragment extends Fragment implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener{

    private View view;
    private AutoListView lstv;
    private AccountAdapter<AccountInfo> adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same list object.
     */
    private List<AccountInfo> infos = new ArrayList<AccountInfo>();
    Loadding loadding;
    int mState;
    /**
     * Raw JSON text of every record received; each successful page appends to it and nothing in
     * this class clears it.
     */
    List<String> results = new ArrayList<>();
    /**
     * Next page to request; refresh resets it to 1, and every reply that reaches onSuccess
     * advances it.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_account, container, false);
        lstv = view.findViewById(R.id.lstv);
        x.view().inject(getActivity());
        initView();
        initData();
        return view;
    }

    private void initView() {
        // Passes 0 as the third argument, where AccountGetFragment passes 1; this is the only
        // difference in how the two adapters are built.
        adapter = new AccountAdapter<AccountInfo>(getActivity(), infos, 0);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setAdapter(adapter);
    }

    private void initData() {
        loadding = new Loadding(getActivity());
        // State 2 marks the first load: the handler replaces the list but ends no refresh or load
        // indicator.
        getData(2);
    }

    /**
     * Returns infos as it is at call time; the fetched rows arrive later through the handler, so
     * the returned list does not include them yet.
     */
    private List<AccountInfo> getData(final int state) {
        mState = state;
        RequestParams params = new RequestParams(CommenUrl.getCostAccount());
        params.addBodyParameter("mid", new DataUtil(getActivity()).getUser());
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                List<AccountInfo> mResult = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 1 yields rows; any other code leaves mResult empty, and it still
                    // goes to the handler as an empty page.
                    if (object.getInt("code") == 1) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mObject = array.getJSONObject(i);
                            String jsonString = mObject.toString();
                            results.add(jsonString);
                            Gson gson = new Gson();
                            AccountInfo entity = gson.fromJson(jsonString, AccountInfo.class);
                            mResult.add(entity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // page advances even for an empty or unparseable reply; for example, if page 1
                // returns code 0, the next load asks for page 2.
                page++;
                Message msg = new Message();
                // The request's own state travels in the message so the handler picks replace or
                // append correctly even if a later request has overwritten mState.
                msg.what = state;
                msg.obj = mResult;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Ends only the indicator this request started; the first load (state 2) has none
                // to end.
                if (state == 0) {
                    lstv.onRefreshComplete();
                } else if (state == 1) {
                    lstv.onLoadComplete();
                }
                lstv.setResultSize(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
        return infos;
    }

    @Override
    public void onRefresh() {
        // Refresh starts over from the first page, and the handler then replaces infos instead of
        // appending to it.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        getData(1);
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * list and adapter changes below run on that thread.
     */
    private Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            List<AccountInfo> result = (List<AccountInfo>) msg.obj;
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
            // Reports the size of this page alone, not of infos: a refresh returning 10 rows
            // reports 10, and a load more returning nothing reports 0.
            lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };
}
