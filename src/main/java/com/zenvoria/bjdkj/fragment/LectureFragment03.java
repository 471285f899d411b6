/*
 * Shows one channel's details above a paged list of its products, both built from a serialized
 * LectureInfo argument and server responses. onCreateView runs initView to build the list and its
 * header, then, if the argument is present, initData fills the header and getData(2) fetches the
 * first page behind a loading dialog. Each getData response is parsed on the xUtils callback and
 * posted as a Message to the handler, which replaces or appends to infos and refreshes the
 * adapter. Pull-to-refresh and load-more from AutoListView re-enter getData with flags 0 and 1,
 * sharing the page counter and mState. The header's subscribe button posts the current
 * cIsSubscribe state and updates it from the reply code.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.bean.ProductInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ProductAdapter;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.ui.ProductActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.ListViewHeight;
import com.zenvoria.bjdkj.utils.ToastUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.AutoListView.OnLoadListener;
import com.zenvoria.bjdkj.weight.AutoListView.OnRefreshListener;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registers itself with the AutoListView as both the refresh and the load-more listener.
 */
public class LectureFragment03 extends Fragment implements OnLoadListener,
        OnRefreshListener {
    public static final String BUNDLE_TITLE = "result";
    public View view;
    View viewHead;
    AutoListView mLv;
    ProductAdapter adapter;
    /**
     * Flag of the latest getData call (0 refresh, 1 load, 2 first load); the error and finish
     * callbacks read it to choose which indicator to close.
     */
    int mState;
    /**
     * Starts false, is set from mInfo in initData and is changed only by subscribe replies with
     * code 1 or 2.
     */
    boolean cIsSubscribe = false;
    String result;
    LectureInfo mInfo;
    /**
     * Backing list handed to the adapter by reference, so it is mutated only in the handler and
     * followed by notifyDataSetChanged.
     */
    List<ProductInfo> infos = new ArrayList<ProductInfo>();
    Context context;
    private TextView mChannelname;
    private TextView mChannelLabel;
    private TextView mChannelId;
    private TextView mChannelDetail;
    private TextView mrzTextView;
    private TextView mSub;
    ImageView mPhoto;
    /**
     * Page number sent as the paging parameter. Starts at 1, is advanced after each successful
     * response and is reset by onRefresh.
     */
    int page = 1;
    Loadding loadding;
    String mid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because initView looks up the list through it.
        view = inflater.inflate(R.layout.fragment_lecture_03, container, false);
        // Must run before initData, which writes into the header views created here.
        initView();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Read under the same key that newInstance stores.
            mInfo = (LectureInfo) getArguments().getSerializable("lectureInfo");
            if (mInfo != null) {
                initData();
                // The dialog is shown only for the first load; onError and onFinished close it
                // while mState is 2.
                loadding=new Loadding(getActivity());
                loadding.show("正在获取产品信息...");
                getData(2);
            }
        }
        return view;
    }

    private void initView() {
        mLv = view.findViewById(R.id.lv_daka_lecture);
        // Inflated without a parent because it is attached later as a list header view.
        viewHead = View.inflate(getActivity(), R.layout.item_list_head_03,
                null);
        mChannelname = viewHead.findViewById(R.id.tv_name);
        mChannelId = viewHead.findViewById(R.id.tv_daka_id);
        mChannelLabel = viewHead.findViewById(R.id.tv_label);
        mChannelDetail = viewHead.findViewById(R.id.tv_daka_detail);
        mSub = viewHead.findViewById(R.id.tv_subscribe);
        mrzTextView = viewHead.findViewById(R.id.tv_rztxt);
        mPhoto = viewHead.findViewById(R.id.iv_daka_photo);

        mSub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataUtil dataStoreUtil = new DataUtil(getActivity());
				// An empty stored user is treated as not logged in and sends the user to the login
				// screen.
				if (dataStoreUtil.getUser().equals("")) {
					ToastUtil.showToast(getActivity(), "请先登陆");
					startActivity(new Intent(getActivity(),LoginActivity.class));
				} else {
                    // A zero channel id or owner id is treated as incomplete data, and no request
                    // is sent.
                    if (mInfo.getChid() == 0 || mInfo.getMid() == 0) {
                        ToastUtils.showShort(getActivity(), "数据异常，请稍后再试！");
                    } else {
                        // Compares the owner id as text with the stored user, so owner 42 and user
                        // "42" block subscribing to one's own channel.
                        if (("" + mInfo.getMid())
                                .equals(new DataUtil(getActivity()).getUser())) {
                            ToastUtils.showShort(getActivity(), "无法订阅自己的频道!");
                        } else {
                            RequestParams params = new RequestParams(
                                    CommenUrl.getSub());

                            params.addBodyParameter("mid", new DataUtil(
                                    getActivity()).getUser());
                            params.addBodyParameter("subId", "" + mInfo.getChid());
                            params.addBodyParameter("subType", "2");
                            // Sends the current state rather than the desired one: 1 when already
                            // subscribed, 0 otherwise.
                            if (cIsSubscribe) {
                                params.addBodyParameter("isSubscribe", "1");
                            } else {
                                params.addBodyParameter("isSubscribe", "0");
                            }

                            params.addBodyParameter("subUserId", ""
                                    + mInfo.getMid());

                            x.http().post(params, new CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                result);
                                        int code = jsonObject.getInt("code");
                                        // Code 1 marks the channel subscribed and code 2
                                        // unsubscribed. Any other code leaves the label and flag
                                        // unchanged but still shows the server message.
                                        if (code == 1) {
                                            mSub.setText("已订阅");
                                            cIsSubscribe = true;
                                        } else if (code == 2) {
                                            mSub.setText("订阅");
                                            cIsSubscribe = false;
                                        }
                                        ToastUtils.showShort(getActivity(),
                                                jsonObject.getString("message"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex,
                                                    boolean isOnCallback) {
                                    // The reply can arrive after the fragment has left its
                                    // activity, so the toast is skipped when there is none.
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });

                        }
                    }
                }
            }
        });

        mLv.addHeaderView(viewHead);
        // The adapter shares infos, so later handler updates appear without a new adapter.
        adapter = new ProductAdapter(getActivity(), infos);
        mLv.setOnRefreshListener(this);
        mLv.setOnLoadListener(this);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list has two leading rows (refresh header and channel header)
                if (position - 2 >= 0 && infos.size() > 0
                        && infos.size() > position - 2) {
                    Intent intent = new Intent(getActivity(), ProductActivity.class);
                    // The product screen receives the product id as a string under the key "id".
                    intent.putExtra("id", infos.get(position - 2).getIdString());
                    startActivity(intent);
                }
            }
        });

    }

    private void initData() {
        mid = "" + mInfo.getMid();
        // Only the value 1 counts as subscribed. Any other value leaves the label from the layout
        // and the flag false.
        if (mInfo.getcIsSubscribe() == 1) {
            mSub.setText("已订阅");
            cIsSubscribe = true;
        }
        mChannelname.setText(mInfo.getcName());
        mrzTextView.setText(mInfo.getcTypeName());
        mChannelId.setText(mInfo.getCid());
        mChannelLabel.setText(mInfo.getClabelName());
        mChannelDetail.setText("详细介绍：" + mInfo.getcDescription());
        String imageUrl = mInfo.getcLogo();
        // Relative logo paths are prefixed with a fixed host. Values that already start with http,
        // including https ones, are used unchanged.
        if (!imageUrl.startsWith("http")) {
            imageUrl = "http://www.portal.example" + imageUrl;
        }
        ImageLoader.getInstance().displayImage(imageUrl, mPhoto);
    }

    /**
     * @param flag 0:刷新，1：加载，2：首次
     */
    private void getData(int flag) {

        // Saved so the callbacks and the posted message know which kind of load this response
        // belongs to.
        mState = flag;
        RequestParams params = new RequestParams(CommenUrl.getChannelDetil());

        params.addBodyParameter("cid", mInfo.getCid());
        DataUtil dataStoreUtil = new DataUtil(getActivity());
        // With no stored user, a fixed uid value is sent in its place.
        if (dataStoreUtil.getUser().equals("")) {
            params.addBodyParameter("uid", "66");
        } else {

            params.addBodyParameter("uid", new DataUtil(getActivity())
                    .getUser());
        }
        params.addBodyParameter("type", "1");
        // Requests the current page. After onRefresh this is 1, and after a first load it is 2.
        params.addBodyParameter("paging", "" + page);

        x.http().get(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("channel result", result);
                // Passed to setResultSize in the message. It stays 0 when the reply has no product
                // list or a code other than 1.
                int listCount = 0;
                List<ProductInfo> mResult = new ArrayList<ProductInfo>();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // A code other than 1 yields an empty result list, which still reaches the
                    // handler.
                    if (code == 1) {
                        JSONArray data = object.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object2 = data.getJSONObject(i);
                            // Only data entries with a productList contribute. Each such entry
                            // overwrites listCount, so it ends as the length of the last array,
                            // counting items even if they fail to parse.
                            if (object2.has("productList")) {
                                JSONArray productList = object2
                                        .getJSONArray("productList");
                                listCount = productList.length();
                                for (int j = 0; j < productList.length(); j++) {
                                    // Each product is parsed in its own try, so a product missing
                                    // a required field is skipped without dropping the others.
                                    try {
                                        JSONObject productJson = productList
                                                .getJSONObject(j);
                                        ProductInfo productInfo = new ProductInfo();
                                        productInfo.setChannelString(productJson
                                                .getString("cName"));
                                        productInfo.setPid(productJson.getString("pid"));
                                        productInfo.setIdString(""
                                                + productJson.getInt("id"));
                                        productInfo.setPriceString(productJson
                                                .getString("price"));
                                        productInfo.setTitleString(productJson
                                                .getString("name"));
                                        productInfo.setTypeString(productJson
                                                .getString("typeName"));
                                        productInfo.setImageString(productJson
                                                .getString("cover"));
                                        // payment and point are optional. When absent, ProductInfo
                                        // keeps its own default values.
                                        if (productJson.has("payment")) {
                                            productInfo.setPaymentType(productJson
                                                    .getInt("payment"));
                                        }
                                        if (productJson.has("point")) {
                                            productInfo.setPoint(productJson
                                                    .getInt("point"));
                                        }
                                        mResult.add(productInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Advances after any successful HTTP response, even one with an error code. A
                // first load of page 1 leaves page at 2, so the next onLoad asks for page 2.
                page++;

                // Hands the parsed list to the handler so infos and the adapter change on the
                // handler's thread, not inside the HTTP callback.
                Message msg = new Message();
                msg.what = mState;
                msg.obj = mResult;
                msg.arg1 = listCount;
                handler.sendMessage(msg);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() != null) {
                    ToastUtils.showShort(getActivity(), "服务器连接失败，请检查网络");
                }
                // Only the indicator matching the request kind is closed: the dialog, the refresh
                // header or the load footer.
                if (mState == 2) {
                    loadding.close();
                } else if (mState == 0) {
                    mLv.onRefreshComplete();
                } else if (mState == 1) {
                    mLv.onLoadComplete();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so a first load closes its dialog on either
                // outcome.
                if (mState == 2) {
                    loadding.close();
                }
            }
        });

    }

    /**
     * Stores the info under "lectureInfo", the key onCreateView reads back from getArguments.
     */
    public LectureFragment03 newInstance(LectureInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lectureInfo", info);
        LectureFragment03 fragment = new LectureFragment03();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes refresh fetch the first page again. The case 0 branch of the
        // handler then replaces the whole list.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        // Uses page as left by the last response, with no reset, so results append after what is
        // shown.
        getData(1);
    }

    /**
     * Created through the no-argument constructor, so it handles messages on the looper of the
     * thread that builds the fragment.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            List<ProductInfo> result = (List<ProductInfo>) msg.obj;
            int listCount = msg.arg1;

            // A refresh replaces the list and closes the refresh header, a load-more appends and
            // closes the footer, and a first load replaces without touching either, because the
            // dialog is closed in the callbacks instead.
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

                default:
                    break;
            }
            // Receives the raw listCount from parsing, not the size of infos after merging.
            mLv.setResultSize(listCount);
            adapter.notifyDataSetChanged();
            // Recalculates the list height after every data change, including an empty result.
            ListViewHeight.setListViewHeight(mLv);

        }
    };

}
