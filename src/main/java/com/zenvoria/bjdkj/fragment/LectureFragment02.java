/*
 * Shows a lecture's expert profile in a list header, with that expert's lectures as a paged list
 * below and a subscribe toggle in the header. onCreateView builds the list and header, reads the
 * LectureInfo argument, fills the header, starts the first page load, and then attaches the
 * subscribe handler. getData requests one page and, when the response has been parsed, posts a
 * Message whose what is the mode: 0 for pull-to-refresh, 1 for load-more, 2 for the initial load.
 * The handler then changes infos, the list shared with the adapter. The page field is shared
 * across all modes and advances after every response that reaches onSuccess.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.untils.ToastUtils;
import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.ListViewHeight;
import com.zenvoria.bjdkj.utils.ToastUtil;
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

public class LectureFragment02 extends Fragment implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener {

    View viewHead;
    public View view;
    public static final String BUNDLE_TITLE = "result";
    AutoListView mLv;
    TextView mDakaName, mDakaId, mDakaCompany, mDakaDetail, mSub;
    TagListView mDakaField;
    ImageView mPhoto;
    LectureInfo info;
    LectureAdapter<LectureInfo> adapter;
    Context context;
    /**
     * Expert id copied from info in initData; the subscribe handler requires it to be non-zero and
     * sends it as subUserId.
     */
    int tMid;
    Loadding loadding;
    String tUserId;
    /**
     * Mode of the most recent getData call; the callbacks read it to decide whether to close the
     * loading dialog and which handler branch runs.
     */
    int mState;
    /**
     * True means the user is subscribed to this expert; it is seeded from info and then set only
     * by subscribe responses.
     */
    boolean tIsSubscribe = false;
    List<LectureInfo> infos = new ArrayList<>();
    /**
     * Page number sent as "paging"; onRefresh resets it to 1, and each onSuccess raises it by one.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lecture_02, container, false);
        initView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = (LectureInfo) bundle.getSerializable("lectureInfo");
            if (null != info) {
                initData();
                setListener();
            }
        }
        return view;
    }

    private void initView() {
        mLv = view.findViewById(R.id.lv_daka_lecture);
        viewHead = View.inflate(getActivity(), R.layout.item_list_head_02, null);
        mDakaName = viewHead.findViewById(R.id.tv_name);
        mDakaId = viewHead.findViewById(R.id.tv_daka_id);
        mDakaCompany = viewHead.findViewById(R.id.tv_company);
        mSub = viewHead.findViewById(R.id.tv_subscribe);
        mDakaField = viewHead.findViewById(R.id.tv_field);
        mDakaDetail = viewHead.findViewById(R.id.tv_daka_detail);
        mPhoto = viewHead.findViewById(R.id.iv_daka_photo);
        mLv.addHeaderView(viewHead);
        adapter = new LectureAdapter<>(getActivity(), 0, infos);
        mLv.setOnRefreshListener(this);
        mLv.setOnLoadListener(this);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats the first two list positions as non-lecture rows, so position 2
                // opens infos.get(0). Positions below 2 or past the end of infos do nothing.
                if (position - 2 >= 0) {
                    if (infos.size() > 0) {
                        if (infos.size() > position - 2) {
                            Intent intent = new Intent(getActivity(), LectureActivity.class);
                            intent.putExtra("lid", infos.get(position - 2).getLid());
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    private void initData() {
        mDakaName.setText(info.gettName() + "【大咖】");
        tMid = info.gettMid();
        String id = info.getTid();
        // A null expert tid is shown as empty text.
        if (id == null) id = "";
        mDakaId.setText(id);
        // Lectures are fetched only when tid is non-empty. Otherwise the subscribe button is
        // disabled and hidden, and the list is emptied with a result size of 0.
        if (info.getTid() != null && !info.getTid().equals("")) {
            loadding = new Loadding(getActivity());
            loadding.show("正在获取讲座信息...");
            // Mode 2 is the only mode that opens the loading dialog, so the callbacks close it
            // only in that mode.
            getData(2);
        } else {
            mSub.setEnabled(false);
            mSub.setVisibility(View.GONE);
            infos.clear();
            mLv.setResultSize(0);
            adapter.notifyDataSetChanged();
        }
        mDakaCompany.setText(info.gettEmployer());
        String name = info.gettFieldName();
        InitViewTag(name);
        mDakaDetail.setText(info.gettBrief());
        String url = info.gettLogo();
        // A relative logo path such as "/a.png" gets the site's base address prepended; absolute
        // http(s) addresses are left unchanged.
        if (!url.startsWith("http")) {
            url = "http://www.host.example" + url;
        }
        ImageLoader.getInstance().displayImage(url, mPhoto);
        // For the expert, 1 means subscribed. This is the reverse of the lecture flag in
        // LectureFragment01, where 0 means collected.
        if (info.gettIsSubscribe() == 1) {
            mSub.setText("已订阅");
            tIsSubscribe = true;
        }

    }

    /**
     * Splits the field names on the Chinese enumeration comma "、" and adds one unchecked Tag per
     * piece, with its index as id. For example, "A、B" gives tags 0 and 1, and an empty string
     * gives one tag with an empty title.
     */
    private void InitViewTag(String sourceStr) {
        String[] sourceStrArray = sourceStr.split("、");
        List<Tag> mTags = new ArrayList<Tag>();
        for (int i = 0; i < sourceStrArray.length; i++) {
            //初始化标签，设置Tag 的id ,选中状态，标签内容
            Tag tag = new Tag();
            tag.setId(i);
            tag.setChecked(false);
            tag.setTitle(sourceStrArray[i]);
            mTags.add(tag);
        }
        mDakaField.addTags(mTags);

    }

    /**
     * Checks the tap in order: logged in, non-zero ids, and not the user's own account. Only then
     * does it post subType 3 with the inverse of tIsSubscribe; a reply with code 1 marks the
     * expert subscribed and code 2 unsubscribed, as collect does in LectureFragment01.
     */
    private void setListener() {
        mSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataUtil dataStoreUtil = new DataUtil(getActivity());
                if (dataStoreUtil.getUser().equals("")) {
                    ToastUtil.showToast(getActivity(), "请先登陆");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (info.gettUserId() == 0 || tMid == 0) {
                    ToastUtils.showShort(getActivity(), "数据异常，请稍后再试！");
                } else if (("" + info.gettMid()).equals(new DataUtil(getActivity()).getUser())) {
                    ToastUtils.showShort(getActivity(), "无法订阅自己!");
                } else {
                    RequestParams params = new RequestParams(CommenUrl.getSub());
                    params.addBodyParameter("mid", new DataUtil(getActivity()).getUser());
                    params.addBodyParameter("subId", info.gettUserId() + "");
                    params.addBodyParameter("subType", "3");
                    if (tIsSubscribe) {
                        params.addBodyParameter("isSubscribe", "1");
                    } else {
                        params.addBodyParameter("isSubscribe", "0");
                    }
                    params.addBodyParameter("subUserId", tMid + "");
                    Log.i("tMid", tMid + "");
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtils.showShort(getActivity(), "服务器连接失败，请检查网络");
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(String result) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                if (1 == code) {
                                    mSub.setText("已订阅");
                                    tIsSubscribe = true;
                                } else if (2 == code) {
                                    mSub.setText("订阅");
                                    tIsSubscribe = false;
                                }
                                ToastUtils.showShort(getActivity(), jsonObject.getString("message"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * Records the mode, then requests the expert's lecture page with mid set to the expert's tMid,
     * uid set to the stored user (or a fixed value when that is empty), and the current page.
     */
    private void getData(int state) {
        mState = state;
        RequestParams params = new RequestParams(CommenUrl.getDakaDetil());
        params.addBodyParameter("mid", info.gettMid() + "");
        DataUtil dataStoreUtil = new DataUtil(getActivity());
        if (dataStoreUtil.getUser().equals("")) {
            params.addBodyParameter("uid", "66");
        } else {
            params.addBodyParameter("uid", new DataUtil(getActivity()).getUser());
        }
        params.addBodyParameter("paging", page + "");

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getActivity(), "服务器连接失败，请检查网络");
                if (mState == 2) {
                    loadding.close();
                }
            }

            @Override
            public void onFinished() {
                if (mState == 2) {
                    loadding.close();
                }

            }

            @Override
            public void onSuccess(String result) {

                Log.i("daka result", result);
                // listCount is the length of the last "getLectureList" array seen, and the handler
                // passes it to setResultSize; it stays 0 on a non-1 code or a parse failure.
                int listCount = 0;
                List<LectureInfo> mResult = new ArrayList<LectureInfo>();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 1) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            // Only entries in the data array that have "getLectureList"
                            // contribute, and each of their items is converted by Gson into a
                            // LectureInfo. If several entries have it, all items are added but
                            // listCount holds only the last array's length.
                            if (object2.has("getLectureList")) {
                                JSONArray arrayList = object2.getJSONArray("getLectureList");
                                listCount = arrayList.length();
                                Log.i("size", "" + arrayList.length());
                                for (int j = 0; j < arrayList.length(); j++) {
                                    JSONObject mObject = arrayList.getJSONObject(j);
                                    String jsonString = mObject.toString();
                                    Gson gson = new Gson();
                                    LectureInfo lectureInfo = gson.fromJson(jsonString, LectureInfo.class);
                                    mResult.add(lectureInfo);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page advances even when the code is not 1 or parsing failed, so the next
                // load-more asks for the following page.
                page++;
                // The list is changed in the Handler rather than in this callback. The Handler was
                // created without a Looper argument, so it runs on the thread that constructed the
                // fragment.
                Message msg = new Message();
                msg.what = mState;
                msg.obj = mResult;
                msg.arg1 = listCount;
                handler.sendMessage(msg);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<LectureInfo> result = (List<LectureInfo>) msg.obj;
            int listCount = msg.arg1;
            // Mode 0 replaces the list and ends the refresh indicator, mode 1 appends and ends the
            // load indicator, and mode 2 replaces the list without touching either indicator.
            switch (msg.what) {
                case 0:
                    mLv.onRefreshComplete();
                    infos.clear();
                    infos.addAll(result);
                    break;
                case 1:
                    mLv.onLoadComplete();
                    infos.addAll(result);
                    break;
                case 2:
                    infos.clear();
                    infos.addAll(result);
                    break;
            }
            mLv.setResultSize(listCount);
            adapter.notifyDataSetChanged();
            // Called after notifyDataSetChanged so the height utility sees the new item count.
            ListViewHeight.setListViewHeight(mLv);
        }
    };


    /**
     * Instance method that builds a separate fragment; the "lectureInfo" key must match the one
     * onCreateView reads.
     */
    public LectureFragment02 newInstance(LectureInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lectureInfo", info);
        LectureFragment02 fragment = new LectureFragment02();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // A refresh with a tid restarts at page 1 so that the handler replaces the list; without a
        // tid it only stops the indicator.
        if (info.getTid() != null && !info.getTid().equals("")) {
            page = 1;
            getData(0);
        } else {
            mLv.onRefreshComplete();
        }
    }

    @Override
    public void onLoad() {
        // Load-more fetches the current page in mode 1 without checking tid.
        getData(1);
    }
}
