/*
 * Shows a profile header for the person whose mid arrives in the intent, followed by a paged list
 * of their lectures, with a subscribe toggle. getData sends mid, uid and page to the detail
 * endpoint. Its callback fills the header, stores tMid and tUserId, parses lectures with Gson,
 * advances page and posts the list to handler with what set to the request state: 2 for the first
 * load, 0 for refresh, 1 for load-more. The handler replaces or appends to infos, which the
 * adapter shares. The subscribe listener depends on tMid, tUserId and isSub, which that response
 * sets.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.ui.MySearchActivity;
import com.priralix.wt.untils.ToastUtils;
import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DakaDetilActivity extends Activity implements
        AutoListView.OnLoadListener, AutoListView.OnRefreshListener {
    /**
     * These header views live in viewHead, not in the activity layout, so they are looked up on
     * viewHead in initView.
     */
    private TextView mDakaId, mDakaName, mDakaCompany, mDakaSub, mLectureTitle;
    private TagListView mDakaField;
    private TextView mDakaDetil;
    Loadding loadding;
    private ImageView mDakaphoto;
    @ViewInject(R.id.lv_daka_lecture)
    AutoListView mDakaLecList;

    /**
     * The adapter holds the same infos list. handler mutates that list and then calls
     * notifyDataSetChanged.
     */
    private LectureAdapter<LectureInfo> adapter;
    private List<LectureInfo> infos = new ArrayList<LectureInfo>();
    /**
     * 列表头布局
     */
    View viewHead;

    /**
     * This is the mid of the person being shown, read from the intent in initData and sent with
     * every detail request.
     */
    String mid;
    /**
     * mState is the state of the latest request. The callbacks read it to decide which loading
     * indicator to end.
     */
    int mState;
    /**
     * page is the 1-based page number the next request will send.
     */
    int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_daka_detail);
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        // The header is inflated with no parent and is added to the list before setAdapter is
        // called.
        viewHead = View.inflate(getApplicationContext(), R.layout.item_list_head_02,
                null);
        mDakaName = viewHead.findViewById(R.id.tv_name);
        mDakaId = viewHead.findViewById(R.id.tv_daka_id);
        mDakaCompany = viewHead.findViewById(R.id.tv_company);
        mDakaSub = viewHead.findViewById(R.id.tv_subscribe);
        mDakaField = viewHead.findViewById(R.id.tv_field);
        mDakaDetil = viewHead.findViewById(R.id.tv_daka_detail);
        mDakaphoto = viewHead.findViewById(R.id.iv_daka_photo);
        mLectureTitle = viewHead.findViewById(R.id.lecture_title);
        mDakaLecList.addHeaderView(viewHead);
        adapter = new LectureAdapter<LectureInfo>(this, 0, infos);
        mDakaLecList.setOnRefreshListener(this);
        mDakaLecList.setOnLoadListener(this);
        mDakaLecList.setAdapter(adapter);
        mDakaLecList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 从 0 开始
                if (position - 2 >= 0 && infos.size() > 0 && infos.size() > position - 2) {
                    Intent intent = new Intent();
                    intent.setClass(DakaDetilActivity.this, LectureActivity.class);
                    intent.putExtra("lid", infos.get(position - 2).getLid());
                    startActivity(intent);
                }
            }

        });
        mDakaSub.setOnClickListener(listener);
    }

    /**
     * isSub is true once the response carried tIsSubscribe or a subscribe call returned code 1.
     * Code 2 sets it back to false.
     */
    boolean isSub;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent until the detail has filled tMid; subscribing is refused when the
            // shown mid equals the logged-in user.
            if (tMid == null) {
                ToastUtils.showShort(DakaDetilActivity.this, "数据异常，请稍后再试！");
            } else if (!mid.equals(new DataUtil(DakaDetilActivity.this).getUser())) {
                RequestParams params = new RequestParams(CommenUrl.getSub());
                params.addBodyParameter("mid", new DataUtil(DakaDetilActivity.this).getUser());
                // tUserId and tMid are filled by the detail response.
                params.addBodyParameter("subId", tUserId);
                params.addBodyParameter("subType", 3 + "");
                // The current state is sent with the request, and the reply code decides the new
                // state.
                if (isSub) {
                    params.addBodyParameter("isSubscribe", "1");
                } else {
                    params.addBodyParameter("isSubscribe", "0");
                }
                params.addBodyParameter("subUserId", tMid);
                Log.i("tMid", tMid);
                x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // Code 1 marks the person subscribed and code 2 unsubscribed. Any
                            // other code leaves the text and isSub unchanged and shows no message.
                            if (code == 1) {
                                mDakaSub.setText("已订阅");
                                Toast.makeText(DakaDetilActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                isSub = true;
                            } else if (code == 2) {
                                mDakaSub.setText("订阅");
                                Toast.makeText(DakaDetilActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                isSub = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed request only shows a toast. The label and isSub keep their
                        // previous values.
                        Toast.makeText(DakaDetilActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                Toast.makeText(DakaDetilActivity.this, "自己不能订阅自己", Toast.LENGTH_SHORT).show();
            }


        }
    };

    private void initData() {
        mid = getIntent().getStringExtra("mid");
        loadding = new Loadding(this);
        // The first load uses state 2, the only state that shows this dialog. onFinished closes
        // it.
        loadding.show("正在获取数据");
        getData(2);
    }

    String tMid;
    String tUserId;

    private void getData(final int state) {
        mState = state;
        final RequestParams params = new RequestParams(CommenUrl.getDakaDetil());
        params.addBodyParameter("mid", mid);
        DataUtil dataStoreUtil = new DataUtil(this);
        if (dataStoreUtil.getUser().equals("")) {
            params.addBodyParameter("uid", "66");// 未登录时使用默认 uid
        } else {
            params.addBodyParameter("uid", new DataUtil(this).getUser());
        }
        // page is sent as it stands. It is incremented after every onSuccess, even when code is
        // not 1 or parsing fails part way.
        params.addBodyParameter("paging", page + "");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("daka detil result", result);
                // listCount is the size of the last getLectureList array seen. mResult collects
                // the lectures from every data item, so with two items holding 3 and 5 lectures,
                // mResult has 8 and listCount is 5.
                int listCount = 0;
                List<LectureInfo> mResult = new ArrayList<LectureInfo>();
                try {
                    JSONObject response = new JSONObject(result);
                    int code = response.getInt("code");
                    if (code == 1) {
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // Each data item overwrites the header fields, so the last item in the
                            // array is the one shown.
                            mDakaName.setText(item.getString("name") + "【大咖】");
                            mDakaId.setText(item.getString("tid"));
                            // getInt throws if the value is not numeric. The catch below then
                            // skips the rest, and tMid may stay null.
                            tMid = item.getInt("mid") + "";
                            tUserId = item.getInt("id") + "";
                            mDakaCompany.setText(item.getString("employer"));
                            mDakaDetil.setText(item.getString("brief"));
                            InitViewTag(item.getString("fieldName"));
                            // Only the presence of the key is checked, not its value. If the key
                            // is absent, an earlier subscribed state is not reset.
                            if (item.has("tIsSubscribe")) {
                                mDakaSub.setText("已订阅");
                                isSub = true;
                            }

                            //加载图片
                            if (item.has("logo")) {
                                String imageUrl = item.getString("logo");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showStubImage(R.drawable.abc_ceshi1)          // 设置图片下载期间显示的图片
                                        .showImageForEmptyUri(R.drawable.abc_ceshi1)  // 设置图片Uri为空或是错误的时候显示的图片
                                        .showImageOnFail(R.drawable.abc_ceshi1)       // 设置图片加载或解码过程中发生错误显示的图片
                                        .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                                        .cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
                                        .displayer(new RoundedBitmapDisplayer(20)) // 是否设置为圆角，弧度为多少
                                        .build();
                                // A logo value that does not start with "http" is treated as a
                                // path and prefixed with a fixed host.
                                if (!imageUrl.startsWith("http")) {
                                    imageUrl = "http://www.lecture-host.example" + imageUrl;
                                }

                                ImageLoader.getInstance().displayImage(imageUrl, mDakaphoto);
                            }
                            Log.i("result", item.toString());
                            if (item.has("getLectureList")) {
                                JSONArray lectureArray = item.getJSONArray("getLectureList");
                                listCount = lectureArray.length();
                                Log.i("size", lectureArray.length() + "");
                                for (int j = 0; j < lectureArray.length(); j++) {
                                    String jsonString = lectureArray.getJSONObject(j).toString();
                                    Gson gson = new Gson();
                                    LectureInfo lectureInfo = gson.fromJson(jsonString, LectureInfo.class);
                                    mResult.add(lectureInfo);
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort(getApplicationContext(), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                page++;
                // Results are posted to handler rather than added here, so infos and the adapter
                // are changed only in handleMessage.
                Message msg = new Message();
                msg.what = mState;
                msg.obj = mResult;
                msg.arg1 = listCount;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the first load (state 2) shows the dialog, so only it closes it here and in
                // onFinished. A refresh or load-more is ended as on success.
                if (mState == 2) {
                    loadding.close();
                } else if (mState == 0) {
                    mDakaLecList.onRefreshComplete();
                } else if (mState == 1) {
                    mDakaLecList.onLoadComplete();
                }
                ToastUtils.showShort(getApplicationContext(), "服务器连接失败，请检查网络");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

                // onFinished runs after both success and error, so for state 2 the dialog closes
                // either way.
                if (mState == 2) {
                    loadding.close();
                }

            }
        });
    }

    private void InitView(String txt) {
        String[] sourceStrArray = txt.split("、");
        for (int i = 0; i < sourceStrArray.length; i++) {
            TextView mTextView = new TextView(this);
            mTextView.setText(sourceStrArray[i]);
            mTextView.setBackgroundColor(Color.parseColor("#991717"));
            mTextView.setTextColor(Color.parseColor("#ffffff"));
            mTextView.setPadding(10, 5, 10, 5);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.setMarginStart(10);
            mDakaField.removeAllViews();
            mDakaField.addView(mTextView, mLayoutParams);
        }
    }

    /**
     * This handler applies a result by state. Example: a load-more (1) that returns 10 lectures
     * while 20 are shown leaves 30 in infos and calls setResultSize(10). A refresh (0) replaces
     * the list with the 10.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            List<LectureInfo> result = (List<LectureInfo>) msg.obj;
            int listCount = msg.arg1;
            switch (msg.what) {
                case 0:
                    mDakaLecList.onRefreshComplete();
                    infos.clear();
                    infos.addAll(result);
                    break;
                case 1:
                    mDakaLecList.onLoadComplete();
                    infos.addAll(result);
                    break;
                case 2:
                    infos.clear();
                    infos.addAll(result);
                    break;
            }
            // The list gets the number of lectures in this response, whatever the state.
            mDakaLecList.setResultSize(listCount);
            adapter.notifyDataSetChanged();
            // The lecture section title is hidden whenever the combined list is empty.
            if (infos.size() == 0) {
                mLectureTitle.setVisibility(View.GONE);
            } else {
                mLectureTitle.setVisibility(View.VISIBLE);
            }
        }

        ;
    };

    /**
     * Splits the field names on "、" into unchecked tags with ids 0, 1, 2… in order. An empty
     * string gives one empty tag. They replace any tags already in mDakaField.
     */
    private void InitViewTag(String txt) {
        String[] sourceStrArray = txt.split("、");
        List<Tag> mTags = new ArrayList<Tag>();
        for (int i = 0; i < sourceStrArray.length; i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setChecked(false);
            tag.setTitle(sourceStrArray[i]);
            mTags.add(tag);
        }
        mDakaField.removeAllViews();
        mDakaField.addTags(mTags);
    }

    /**
     * 标题栏
     */
    @Event(type = View.OnClickListener.class, value = {R.id.tv_searcontent, R.id.iv_back})
    private void onButtonClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_searcontent:
                Intent intent = new Intent(this, MySearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // page is reset before the request so that refresh fetches page 1. The handler then
        // replaces infos rather than appending.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        // Load-more sends page as left by the last onSuccess. A failed load-more does not advance
        // page, so a retry asks for the same page.
        getData(1);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
