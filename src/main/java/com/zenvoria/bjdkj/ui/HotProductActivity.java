/*
 * Lists hot products from the server, page by page, with two drop-down filters. onCreate fetches
 * the first page and, in parallel, the label choices for the first filter. getData posts a page
 * request and hands the parsed items to the main-thread handler, which either replaces or appends
 * to infos depending on the state code passed in (0 refresh, 1 load more, 2 initial or filter
 * change). The shared page counter is reset by refresh and by filter picks, and is advanced after
 * each successful reply, so onLoad continues from where the last reply left off.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.adapter.SingleTextAdapter;
import com.priralix.wt.entity.SingleEntity;
import com.zenvoria.bjdkj.bean.ProductInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ProductAdapter;
import com.zenvoria.bjdkj.utils.ScreenUtils;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HotProductActivity extends Activity implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.lstv)
    AutoListView lstv;
    @ViewInject(R.id.tvItem01)
    TextView tvItem01;
    @ViewInject(R.id.tvItem02)
    TextView tvItem02;
    @ViewInject(R.id.rlItem01)
    RelativeLayout rlItem01;
    @ViewInject(R.id.rlItem02)
    RelativeLayout rlItem02;

    /**
     * Choices for the first filter: starts with only the id "0" entry from initView, then getLabel
     * appends the server labels after it.
     */
    private List<SingleEntity> itemList01 = new ArrayList<SingleEntity>();
    /**
     * Choices for the second filter: the three fixed entries from strId/strName.
     */
    private List<SingleEntity> itemList02 = new ArrayList<SingleEntity>();
    private SingleTextAdapter<SingleEntity> itemAdapter;
    private String mLabel = "";
    private String mTypeId = "";

    /**
     * Parallel to strName by index; initView reads exactly three entries from each. Id "0" marks
     * the "all" entry, which clears a filter when picked.
     */
    private String[] strId = {"0", "14", "45",};
    private String[] strName = {"全部产品", "打包产品", "单售产品",};
    private ProductAdapter adapter;
    /**
     * Backing list shared with ProductAdapter; the handler mutates it in place and then notifies
     * the adapter.
     */
    private List<ProductInfo> infos = new ArrayList<>();
    PopupWindow popupWindow;
    int page = 1;
    Loadding loadding;
    /**
     * mState records the state code of the most recent getData call.
     */
    int id, mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_product);
        ActivityControl.addActivity(HotProductActivity.this);
        // Injection must run before initView, which uses the injected views.
        x.view().inject(this);
        // initView creates loadding, so it must come before the show call below.
        initView();
        loadding.show("正在获取数据...");
        // State 2 replaces the list without ending a refresh or load indicator, since none is
        // running yet.
        getData(2);
        getLabel();
    }

    private void initView() {
        mtitleTextView.setText("热门产品");
        for (int i = 0; i < 3; i++) {
            SingleEntity entity = new SingleEntity();
            entity.setId(strId[i]);
            entity.setName(strName[i]);
            // Without braces only this add is conditional: entry 0 goes into both lists, and
            // entries 1 and 2 go only into itemList02.
            if (i == 0)
                itemList01.add(entity);
            itemList02.add(entity);
        }
        loadding = new Loadding(this);
        adapter = new ProductAdapter(this, infos);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setAdapter(adapter);
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows are offset by one from infos: row 1 is infos[0]. A tap on the footer
                // (the last position) opens nothing.
                if (position != lstv.getCount() - 1) {
                    Intent intent = new Intent(HotProductActivity.this, ProductActivity.class);
                    intent.putExtra("id", infos.get(position - 1).getIdString());
                    startActivity(intent);
                }
            }
        });
    }

    private void getLabel() {
        RequestParams params = new RequestParams(CommenUrl.getHotLable());
        params.addBodyParameter("dicmainid", "3");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // With any code other than 1, or a parse error, the first filter keeps just
                    // its "all" entry.
                    if (jsonObject.getInt("code") == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            SingleEntity entity = new SingleEntity();
                            JSONObject mObject = array.getJSONObject(i);
                            entity.setId(mObject.getString("dicid"));
                            entity.setName(mObject.getString("dicname"));
                            itemList01.add(entity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(HotProductActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();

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
     * Built while the activity is constructed, so messages are handled on the main thread, where
     * the list and adapter can be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // getData always sends a List<ProductInfo>, possibly empty, so this cast holds.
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

            }
            // The size of this reply alone, not of the whole list, is passed to the list view in
            // every case.
            lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };

    private void getData(final int state) {
        // The callback uses the state and page of its own request, so a reply that comes after a
        // filter was picked still ends its own refresh or load.
        mState = state;
        final int requestedPage = page;
        RequestParams params = new RequestParams(CommenUrl.getHotProduct());
        params.addBodyParameter("page", Integer.toString(page));
        params.addBodyParameter("type", "1");
        params.addBodyParameter("label", mLabel);
        params.addBodyParameter("typeid", mTypeId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<ProductInfo> mResult = new ArrayList<ProductInfo>();
                try {
                    Log.i("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            try{
                            ProductInfo info = new ProductInfo();
                            JSONObject mObject = array.getJSONObject(i);
                            // Keeps the whole item as JSON text alongside the fields copied out
                            // below.
                            info.setContent(mObject.toString());
                            info.setIdString(mObject.getString("id"));
                            info.setPid(mObject.getString("pid"));
                            info.setImageString(mObject.getString("cover"));
                            info.setLabelString(mObject.getString("label2"));
                                // price and point are optional; the other keys read here are
                                // required.
                                if (mObject.has("price")) {
                                    info.setPriceString(mObject.getString("price"));
                                }
                                info.setTitleString(mObject.getString("name"));
                                info.setTypeString(mObject.getString("typeName"));
                                info.setChannelString(mObject.getString("cName"));
                                info.setPaymentType(mObject.getInt("payment"));
                                if (mObject.has("point"))
                                    info.setPoint(mObject.getInt("point"));
                                info.setStime(mObject.getString("cName"));
                                // Items with status 5 are left out; the add is the only statement
                                // under this if.
                                if (mObject.getInt("status")!=5)
                            mResult.add(info);
                        }catch (Exception e){}
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even after a parse failure or a code other than 1, with an empty list. For
                // example, code 0 with state 0 ends the refresh, clears infos and passes size 0.
                Message msg = new Message();
                msg.what = state;
                msg.obj = mResult;
                handler.sendMessage(msg);
                loadding.close();
                // Advances past the page of this request after every successful response, even an
                // empty one. Next time onLoad asks for the following page.
                page = requestedPage + 1;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure path ends both indicators, because it does not look at which state
                // started the request.
                loadding.close();
                Toast.makeText(HotProductActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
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

    @Override
    public void onRefresh() {
        // Resetting before the call makes getData capture page 1, and case 0 then replaces the
        // list.
        page = 1;
        getData(0);
    }

    @Override
    public void onLoad() {
        // Uses the page advanced by the last success. After the first reply for page 1, page is 2,
        // so this requests page 2 and case 1 appends it.
        getData(1);
    }

    @Event(
            type = View.OnClickListener.class,
            value = {R.id.iv_back, R.id.rlItem01, R.id.rlItem02,}
    )
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlItem01: {
                showPopupWindow(v, 1);
            }
            break;
            case R.id.rlItem02: {
                showPopupWindow(v, 2);
            }
            break;
        }
    }

    /**
     * Builds a new popup on every tap. Picking an entry updates one filter, resets paging and
     * reloads with state 2, so the filtered results replace the list.
     */
    private void showPopupWindow(View view, final int type) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.single_popwindow, null);
        ListView lv = contentView.findViewById(R.id.popwindow);

        switch (type) {
            case 1:
                // itemAdapter is a field, and the click listener below reads it from there, so it
                // always uses the adapter of the latest popup.
                itemAdapter = new SingleTextAdapter<>(this, itemList01);
                break;
            case 2:
                itemAdapter = new SingleTextAdapter<>(this, itemList02);
                break;
        }

        lv.setAdapter(itemAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {
                    case 1:
                        tvItem01.setText(itemAdapter.getItem(position).getName());
                        // The first filter sends the entry's name as the label, while the second
                        // sends the entry's id. An id of "0" clears either one to an empty string.
                        if (itemAdapter.getItem(position).getId().equals("0")) {
                            mLabel = "";
                        } else
                            mLabel = itemAdapter.getItem(position).getName();
                        break;
                    case 2:
                        tvItem02.setText(itemAdapter.getItem(position).getName());
                        if (itemAdapter.getItem(position).getId().equals("0")) {
                            mTypeId = "";
                        } else {
                            mTypeId = itemAdapter.getItem(position).getId();
                        }
                        break;
                }
                // The filtered list must start from its first page rather than from the page
                // reached before the filter changed.
                page = 1;
                getData(2);
                popupWindow.dismiss();
            }
        });

        // Half the screen wide, as tall as its rows, and focusable so it takes input while it is
        // shown.
        popupWindow = new PopupWindow(contentView, ScreenUtils.getScreenWidth(getApplicationContext()) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen just as the back arrow does.
        finish();
    }
}
