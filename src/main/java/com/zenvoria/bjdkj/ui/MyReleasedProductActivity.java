/*
 * Lists the current user's published products in a list that refreshes on pull-down and loads
 * further pages, and opens a product's detail screen on tap. getData posts the user id, the page
 * number and a fixed type to the publish-product endpoint. It builds ProductInfo objects field by
 * field from the JSON reply and sends them, with the request mode, to a handler. The handler
 * replaces or appends the shared infos list and tells the adapter to redraw; the page counter
 * starts at 1, is reset by onRefresh and advances after each successful response.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.ProductInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ProductAdapter;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.AutoListView.OnLoadListener;
import com.zenvoria.bjdkj.weight.AutoListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我发布的产品
 */

public class MyReleasedProductActivity extends Activity implements OnRefreshListener, OnLoadListener {

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;

    /**
     * Looked up with findViewById in onCreate, unlike the injected title.
     */
    private AutoListView lstv;
    private ProductAdapter adapter;
    /**
     * Backing list shared with the adapter and changed only in the handler.
     */
    private List<ProductInfo> infos = new ArrayList<ProductInfo>();
    int id;
    /**
     * Next page to request; reset to 1 by onRefresh and incremented after each successful
     * response.
     */
    int page = 1;
    /**
     * Mode of the latest request (0 refresh, 1 load more, 2 first load), passed to the handler as
     * msg.what.
     */
    int mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_relative_product);
        ActivityControl.addActivity(this);
        // Must be assigned before initView, which attaches the listeners and the adapter to it.
        lstv = findViewById(R.id.lstv);
        x.view().inject(this);
        initView();
        // First load in mode 2, with no loading dialog; the handler replaces the list.
        getData(2);
    }

    private void initView() {
        mtitleTextView.setText("我发布的产品");
        adapter = new ProductAdapter(this, infos);

        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);

        lstv.setAdapter(adapter);
        lstv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // A tap on the footer (the last position) does nothing.
                if (position == lstv.getCount() - 1)
                    return;

                Intent intent = new Intent(MyReleasedProductActivity.this, ProductActivity.class);
                // Positions are one ahead of infos indices, so position 1 opens infos.get(0); the
                // product id is passed as a string extra.
                intent.putExtra("id", infos.get(position - 1).getIdString());
                startActivity(intent);

            }
        });
    }


    private void getData(int state) {
        mState = state;
        RequestParams params = new RequestParams(CommenUrl.getPublishProduct());
        params.addBodyParameter("mid", new DataUtil(MyReleasedProductActivity.this).getUser());
        params.addBodyParameter("page", Integer.toString(page));
        // Every request sends mid, page and a fixed type of 1.
        params.addBodyParameter("type", "1");
        Log.e("mid", new DataUtil(MyReleasedProductActivity.this).getUser());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<ProductInfo> mResult = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // {"code":1,"data":[{"id":72092,"name":"分销测试","cover":"...","price":"10111.00","pid":"028","label1":"分销测试","label2":"分销","labelColors":"yellow","typeName":"水货专区","cName":"...","ischeck":1,"ischeckName":"审核中","creationdate":"2017-03-28 10:53:27"}],"page":{"pageNo":"1","pageSize":"10","totalRecord":1,"totalPage":1}}
                    if (jsonObject.getInt("code") == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each item has its own try, so an item missing a required key such as
                            // payment is skipped silently while the other items are kept.
                            try {
                                ProductInfo info = new ProductInfo();
                                JSONObject mObject = array.getJSONObject(i);
                                // The item's raw JSON is stored as content alongside the parsed
                                // fields.
                                info.setContent(mObject.toString());
                                info.setIdString(mObject.getString("id"));
                                info.setPid(mObject.getString("pid"));
                                info.setImageString(mObject.getString("cover"));
                                info.setLabelString(mObject.getString("label2"));
                                info.setPriceString("" + mObject.getString("price"));
                                info.setTitleString(mObject.getString("name"));
                                info.setTypeString(mObject.getString("typeName"));
                                info.setChannelString(mObject.getString("cName"));
                                info.setIscheck(mObject.getInt("ischeck"));
                                info.setIscheckName(mObject.getString("ischeckName"));
                                info.setStime(mObject.getString("creationdate"));
                                info.setPaymentType(mObject.getInt("payment"));

                                // point and rejectReason are optional; when a key is absent,
                                // ProductInfo keeps its default.
                                if (mObject.has("point")) {
                                    info.setPoint(mObject.getInt("point"));
                                }

                                if (mObject.has("rejectReason")) {
                                    info.setRejectReason(mObject.getString("rejectReason"));
                                }

                                mResult.add(info);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A code other than 1, or a body that fails to parse, still sends an empty list,
                // which clears infos in modes 0 and 2.
                Message msg = new Message();
                msg.what = mState;
                msg.obj = mResult;
                handler.sendMessage(msg);
                // Example: the first load sends page 1 and leaves page at 2; the next onLoad sends
                // page 2 and appends its items.
                page++;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyReleasedProductActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                // Both the refresh and the load-more indicators are finished, because either mode
                // may have started this request.
                lstv.onRefreshComplete();
                lstv.onLoadComplete();
                lstv.setResultSize(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Mode 0 finishes the pull-down and replaces the data, mode 1 finishes the load-more and
     * appends, and mode 2 replaces. Any other value leaves infos unchanged but still updates the
     * size and redraws.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            List<ProductInfo> result = (List<ProductInfo>) msg.obj;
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
            // The list receives the size of this batch, not the total shown.
            lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onRefresh() {
        // Reset before getData so the refresh starts from the first page.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        // Requests the current page, already advanced by the last successful response.
        getData(1);
    }


    /**
     * Bound to the back icon by the xUtils injection done in onCreate.
     */
    @Event(value = {R.id.iv_back}, type = OnClickListener.class)
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
