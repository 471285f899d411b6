/*
 * Shows a paged list of users taking part in a lecture and lets the user switch each participant's
 * talk permission on or off. onCreate reads the type, lid and ownerType extras, then initView
 * picks the list endpoint from type. getData fetches one page, parses it into PersonReView objects
 * and posts them to handler, which replaces or extends personsRe and refreshes the adapter. The
 * shared page counter goes back to 1 on refresh and goes up after each successful response.
 * Tapping a row sends a talk-status request and flips that row's canTalk locally only when the
 * server answers with code 1.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.PersonReAdapter;
import com.priralix.wt.entity.PersonReView;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PersonReviewListActivity extends Activity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    /**
     * 初始页
     */
    int page = 1;
    /**
     * Holds the mode of the latest getData call (0 refresh, 1 load more, 2 first load); onSuccess
     * reads it back as msg.what, so if requests overlap, the mode of the most recent call applies
     * to every response.
     */
    int mState;
    //控件
    AutoListView mLv;
    TextView mTitle;
    ImageView mBack;
    //数据源
    List<PersonReView> personsRe = new ArrayList<>();
    //讲座ID
    String lid;
    //讲座详情接口
    String handUrl = null;
    //讲座详情实体集合
    List<String> results = new ArrayList<>();
    //讲座列表详情适配器
    PersonReAdapter mPersonAdapter;
    //圆圈类型
    int ownerType;
    //加载动画
    Loadding loadding;
    //播放类型(0预约1直播)
    String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_review_list);
        type = getIntent().getStringExtra("type");
        lid = getIntent().getStringExtra("lid");// 讲座ID
        // The ownerType extra must be present and numeric, because Integer.parseInt throws
        // NumberFormatException for null or non-digit text.
        ownerType = Integer.parseInt(getIntent().getStringExtra("ownerType"));// 圆圈类型
        // initView must run first because it sets mLv, handUrl and loadding, which initListView
        // and getData use.
        initView();
        initListView();
        loadding.show("正在加载...");
        // Mode 2 makes handler replace the list without calling onRefreshComplete or
        // onLoadComplete.
        getData(2);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String status = "2";
                // Positions are offset by one, so tapped position 1 maps to personsRe index 0. A
                // canTalk of 1 sends status "2", a canTalk of 2 sends "1", and any other value
                // keeps the default "2".
                switch (personsRe.get(position - 1).getCanTalk()) {
                    case 1:
                        status = "2";
                        break;
                    case 2:
                        status = "1";
                        break;
                }
                RequestParams params = new RequestParams(CommenUrl.getStopTalk());
                params.addBodyParameter("id", personsRe.get(position - 1).getId());// Id
                params.addBodyParameter("status", status);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        CommonResponseBean commonResponseBean = new CommonResponseBean().getcommenHit(result);
                        try {
                            if (commonResponseBean.getCode() == 1) {
                                // The local flip mirrors the request and happens only on success,
                                // so the row changes only after the server accepts it; other
                                // canTalk values stay unchanged.
                                switch (personsRe.get(position - 1).getCanTalk()) {
                                    case 1:
                                        personsRe.get(position - 1).setCanTalk(2);
                                        break;
                                    case 2:
                                        personsRe.get(position - 1).setCanTalk(1);
                                        break;
                                }
                                mPersonAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Toast.makeText(PersonReviewListActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });

    }

    /**
     * Built on the main thread as a field initializer, so handleMessage runs there and may touch
     * views. msg.what selects whether the batch replaces the list (0, 2) or is appended (1).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            List<PersonReView> result = (List<PersonReView>) msg.obj;
            switch (msg.what) {
                // 下拉刷新获取的数据
                case 0:
                    mLv.onRefreshComplete();
                    personsRe.clear();
                    personsRe.addAll(result);
                    break;
                // 加载更多获取的数据
                case 1:
                    mLv.onLoadComplete();
                    personsRe.addAll(result);
                    break;
                case 2:
                    personsRe.clear();
                    personsRe.addAll(result);
                    break;
                default:
                    break;
            }
            // Receives the size of this batch, not of the whole list; for example, an appended
            // page of 10 rows reports 10.
            mLv.setResultSize(result.size());
            mPersonAdapter.notifyDataSetChanged();

        }
    };

    private void initView() {
        mLv = findViewById(R.id.lv);
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("参与用户列表");

        // type must be numeric. Values 1 and 2 use the same endpoint, and any other value leaves
        // handUrl null.
        switch (Integer.parseInt(type)) {// 0预约 1直播
            case 0:
                handUrl = CommenUrl.getLectureYy();
                break;
            case 1:
                handUrl = CommenUrl.getLectureZb();
                break;
            case 2:
                handUrl = CommenUrl.getLectureZb();
                break;
        }
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonReviewListActivity.this.finish();
            }
        });
        loadding = new Loadding(this);
    }

    private void initListView() {
        mPersonAdapter = new PersonReAdapter(PersonReviewListActivity.this, personsRe, ownerType);
        mLv.setAdapter(mPersonAdapter);
        mLv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // page is reset before the request so that page 1 is fetched; onSuccess then
                // advances it to 2.
                page = 1;
                getData(0);
            }
        });
        mLv.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                getData(1);
            }
        });
    }

    /**
     * 讲座详情数据加载
     */
    private void getData(int state) {
        mState = state;
        RequestParams params = new RequestParams(handUrl);
        params.addBodyParameter("lid", lid);// 讲座的Id
        // The current page is sent as is. It only advances in onSuccess, so a failed load-more
        // asks for the same page again.
        params.addBodyParameter("page", page + "");// 页码
        params.addBodyParameter("uid", new DataUtil(PersonReviewListActivity.this).getUser());// id
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadding.close();
                CommonResponseBean commonResponseBean = new CommonResponseBean().getcommenHit(result);
                List<PersonReView> mResult = new ArrayList<>();
                try {
                    JSONObject mObject = new JSONObject(result);
                    if (commonResponseBean.getCode() == 1) {
                        // The header shows the server's count field, e.g. "参与用户列表(12人)", and is
                        // only updated when code is 1.
                        mTitle.setText("参与用户列表(" + mObject.getString("count") + "人)");
                        JSONArray array = mObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            PersonReView person = new PersonReView();
                            // An element that fails to parse still adds an empty PersonReView, so
                            // the rows stay in step with the array positions.
                            try {
                                JSONObject object = array.getJSONObject(i);
                                String jsonString = object.toString();
                                results.add(jsonString);
                                Gson gson = new Gson();
                                person = gson.fromJson(jsonString, PersonReView.class);
                                mResult.add(person);
                            } catch (Exception e) {
                                mResult.add(person);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // page advances even when code is not 1 or parsing failed, in which case an empty
                // batch is posted.
                page++;// 页面+1
                Message msg = new Message();
                msg.what = mState;
                msg.obj = mResult;
                handler.sendMessage(msg);// 发送message信息
                // 关闭进度条
                loadding.close();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Reports an empty batch to the list and leaves personsRe as it was; the same
                // toast as the item click is shown.
                mLv.setResultSize(0);
                mPersonAdapter.notifyDataSetChanged();
                loadding.close();
                Toast.makeText(PersonReviewListActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onLoad() {
        // Does the same as the anonymous load listener registered in initListView: fetches the
        // next page in append mode.
        getData(1);
    }

    @Override
    public void onRefresh() {
        // Does the same as the anonymous refresh listener: restarts at page 1 and replaces the
        // list with mode 0.
        page = 1;
        getData(0);
    }
}
