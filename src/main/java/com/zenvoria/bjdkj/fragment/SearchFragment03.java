/*
 * Shows a paged list of people from xUtils POST requests and opens a person's detail screen when a
 * row is tapped. The initial load, keyword search, pull-to-refresh and load-more each call getData
 * with a state code. The callback parses the JSON reply into PersonInfo objects and posts them to
 * the handler, with that code as msg.what. The handler then replaces or extends the shared infos
 * list that the adapter shows. The page counter is shared by all paths: search and refresh reset
 * it to 1, load-more keeps it, and every onSuccess advances it.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.evbenex.tp.R;
import com.priralix.wt.ui.MySearchActivity;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.PersonInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.PersonAdapter;
import com.zenvoria.bjdkj.ui.DakaDetilActivity;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.AutoListView.OnLoadListener;
import com.zenvoria.bjdkj.weight.AutoListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchFragment03 extends Fragment implements OnLoadListener, OnRefreshListener {
    private View view;
    private AutoListView lstv;
    /**
     * Backing list handed to the adapter in initView. It is changed in place and never reassigned,
     * so the adapter keeps seeing the current contents.
     */
    private List<PersonInfo> infos = new ArrayList<>();
    private PersonAdapter adapter;
    /**
     * Keyword last read from the host's search box. Every request except the initial load sends
     * it, so refresh and load-more reuse the last searched keyword.
     */
    private String mSearch;
    int mState;
    List<String> results = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_apply, container, false);
        lstv = view.findViewById(R.id.lstv);
        x.view().inject(getActivity());
        // initView must run after lstv is found, because it attaches the adapter and listeners to
        // it. getData(3) then requests page 1 with no keyword.
        initView();
        getData(3);
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // SearchFragment02 sets its own listener on the same iv_sear view, and a view keeps only
        // its last click listener. Rebinding here when this fragment is shown makes the button
        // search this list.
        if (!hidden) {
            View btnSearch = getActivity().findViewById(R.id.iv_sear);
            btnSearch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSearch = ((MySearchActivity) (getActivity())).getEditValue();
                    // A null or empty keyword only shows a toast and sends nothing. Otherwise page
                    // goes back to 1, so the reply replaces the list from its first page.
                    if (((MySearchActivity) (getActivity())).getEditValue() != null && !((MySearchActivity) (getActivity())).getEditValue().equals("")) {
                        page = 1;
                        getData(2);

                    } else {
                        ToastUtils.showShort(getActivity(),"请输入关键字");
                    }
                }
            });
        }
    }

    private void initView() {
        adapter = new PersonAdapter(getActivity(), infos);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setAdapter(adapter);
        lstv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row, so position n maps to infos[n - 1]; for example,
                // position 3 opens infos.get(2). Taps on the footer (the last position) are
                // ignored.
                if (position != lstv.getCount() - 1) {
                    Intent intent = new Intent(getActivity(), DakaDetilActivity.class);
                    // The person's mid, not the id, is passed to the detail screen.
                    intent.putExtra("mid", infos.get(position - 1).getMid());
                    startActivity(intent);
                }
            }
        });
        // This is the same binding as in onHiddenChanged, set once at creation so the button works
        // before any hide or show change.
        View btnSearch = getActivity().findViewById(R.id.iv_sear);
        btnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearch = ((MySearchActivity) (getActivity())).getEditValue();
                if (((MySearchActivity) (getActivity())).getEditValue() != null && !((MySearchActivity) (getActivity())).getEditValue().equals("")) {
                    page = 1;

                    getData(2);

                } else {
                    ToastUtils.showShort(getActivity(),"请输入关键字");
                }
            }
        });
    }


    int page = 1;

    /**
     * Sends one request and returns infos at once, before the reply arrives, so the returned list
     * still holds the old contents. Unlike the channel search, no uid is sent.
     */
    private List<PersonInfo> getData(final int state) {
        mState = state;
        RequestParams params = new RequestParams(CommenUrl.getHotDaKa());
        // The initial load (state 3) sends no params field at all.
        if (state != 3) {
            params.addBodyParameter("params", mSearch);
        }
        params.addBodyParameter("page", page + "");
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                List<PersonInfo> mResult = new ArrayList<PersonInfo>();

                try {

                    JSONObject object = new JSONObject(result);
                    // A code other than 1 leaves mResult empty, and the handler handles it as an
                    // empty page. A JSONException is only logged, and items parsed before it are
                    // still delivered.
                    if (object.getInt("code") == 1) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mObject = array.getJSONObject(i);
                            PersonInfo personInfo = new PersonInfo();
                            personInfo.setFieldString(mObject.getString("fieldName"));
                            personInfo.setTid(mObject.getString("tid"));
                            personInfo.setIdString(mObject.getInt("id") + "");
                            personInfo.setCompanyString(mObject.getString("employer"));
                            // This second setIdString overwrites the value set from getInt above,
                            // so the id kept is the field's string form.
                            personInfo.setIdString(mObject.getString("id"));
                            // logo is the only optional field here. Any other missing field throws
                            // JSONException and ends the loop.
                            if (mObject.has("logo")) {
                                personInfo.setImageString(mObject.getString("logo"));
                            }
                            personInfo.setNameString(mObject.getString("name"));
                            personInfo.setFieldString(mObject.getString("fieldName"));
                            personInfo.setMid(mObject.getInt("mid") + "");
                            mResult.add(personInfo);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // page advances even for an empty or unparsable reply. For example, after a search
                // at page 1, a load-more asks for page 2 whatever the first reply held.
                page++;
                Message msg = new Message();
                msg.what = state;
                msg.obj = mResult;
                handler.sendMessage(msg);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error, the refresh or load-more ends, infos is left unchanged and an empty
                // batch size is reported.
                if (state == 0) {
                    lstv.onRefreshComplete();
                } else if (state == 1) {
                    lstv.onLoadComplete();
                }
                lstv.setResultSize(0);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        return infos;
    }

    // msg.what: 0 = refresh, 1 = load more, 2 = search, 3 = initial load
    private Handler handler = new Handler() {
        // Search (2) and the initial load (3) replace the list without ending a refresh or load
        // indicator. Refresh (0) replaces the list and load-more (1) appends to it.
        public void handleMessage(android.os.Message msg) {
            List<PersonInfo> result = (List<PersonInfo>) msg.obj;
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
                case 3:
                    infos.clear();
                    infos.addAll(result);
                    break;
            }
            // This passes the batch size, not the total. A load-more returning 10 rows reports 10
            // even when infos now holds 30.
            lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1, while load-more uses the page left by the last successful
        // reply.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        getData(1);
    }

}
