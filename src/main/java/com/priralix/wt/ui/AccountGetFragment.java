/*
 * Lists the AccountInfo records served by CommenUrl.getGetAccount for the logged-in user, page by
 * page, in an AutoListView that supports pull-down refresh and pull-up loading. getData posts the
 * user id and the current page number. On success, the reply's data array is converted row by row
 * with Gson and handed to the handler with the request's state code. The handler then swaps in or
 * appends the rows and refreshes the adapter. A failed request shows a toast, closes any active
 * pull indicator and reports zero results.
 */
package com.priralix.wt.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

public class AccountGetFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private View view;
    private AutoListView lstv;
    private AccountAdapter<AccountInfo> adapter;
    /**
     * The same list instance is given to the adapter, so edits to it followed by
     * notifyDataSetChanged are what the screen shows.
     */
    private List<AccountInfo> infos = new ArrayList<AccountInfo>();
    Loadding loadding;
    int mState;
    /**
     * Collects the JSON string of each parsed record across all pages; it only grows.
     */
    List<String> results = new ArrayList<>();
    /**
     * Page sent with the next request: it starts at 1, is reset by onRefresh and is incremented
     * after each successful reply.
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
        // Adapter mode 1 distinguishes this list from the cost list, which builds the same adapter
        // with 0.
        adapter = new AccountAdapter<>(getActivity(), infos, 1);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setAdapter(adapter);
    }

    private void initData() {
        loadding = new Loadding(getActivity());
        // Initial fetch uses state 2, so the handler fills the list without touching the refresh
        // or load indicators.
        getData(2);
    }

    /**
     * The value returned is the current infos, not the page being requested; results are applied
     * asynchronously in the handler.
     */
    private List<AccountInfo> getData(final int state) {
        mState = state;
        RequestParams params = new RequestParams(CommenUrl.getGetAccount());
        params.addBodyParameter("mid", new DataUtil(getActivity()).getUser());
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                List<AccountInfo> mResult = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    // A code other than 1 produces an empty page, which still advances page and
                    // reaches the handler.
                    if (object.getInt("code") == 1) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mObject = array.getJSONObject(i);
                            String jsonString = mObject.toString();
                            // Each record is kept both as raw JSON here and as a Gson-mapped
                            // AccountInfo in mResult.
                            results.add(jsonString);
                            Gson gson = new Gson();
                            AccountInfo entity = gson.fromJson(jsonString, AccountInfo.class);
                            mResult.add(entity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Incremented once per reply regardless of how many rows came back; after the
                // first load (page 1) the next pull-up requests page 2.
                page++;
                Message msg = new Message();
                // The handler reads the state from the message rather than from mState, which a
                // later call to getData can change first.
                msg.what = state;
                msg.obj = mResult;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the pull indicator that the request started is ended; page
                // stays as it was.
                Toast.makeText(view.getContext(),"服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
                // State 2 has no indicator to close, so only refresh (0) and load more (1) are
                // handled.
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
        // Resetting to 1 before the call makes the refresh request ask for the first page.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        // Load more keeps the current page value, which the last successful reply has already
        // advanced.
        getData(1);
    }

    /**
     * Created without an explicit Looper, so messages are handled on the thread that constructed
     * the fragment.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            List<AccountInfo> result = (List<AccountInfo>) msg.obj;
            // Refresh (0) and first load (2) replace the contents, while load more (1) appends;
            // only 0 and 1 also end an indicator.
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
            // Gets this page's row count, not the total shown; an empty page reports 0.
            lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };
}
