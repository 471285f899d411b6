/*
 * Loads the current user's purchased product records page by page over HTTP POST and shows them in
 * a pull-to-refresh list. getData records which kind of load was asked for in mState, and the
 * response callback parses each JSON entry into a ProductBuyInfo and posts the batch to the
 * handler tagged with that state. The handler then replaces or appends to the shared infos list,
 * which the adapter reads directly, and ends the matching list indicator. The page counter goes up
 * after every successful response and only onRefresh resets it to 1.
 */
package com.zenvoria.bjdkj.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.adapter.ProductBuyAdapter;
import com.priralix.wt.entity.ProductBuyInfo;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyBuyProductActivity extends Activity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	private AutoListView lstv;
	/**
	 * This one list instance is given to the adapter in initView and is only changed in place with
	 * clear and addAll, so the adapter always sees the current rows.
	 */
	private List<ProductBuyInfo> infos = new ArrayList<ProductBuyInfo>();
	private ProductBuyAdapter<ProductBuyInfo> adapter;
	/**
	 * Next page to request: the first load sends page=1 and the success callback raises it to 2,
	 * so the first onLoad asks for page 2.
	 */
	int page = 1;
	Loadding loadding;
	/**
	 * Holds the state of the latest getData call; the callback reads it back to tag its message,
	 * so a newer request overwrites the tag of an earlier one still in flight.
	 */
	int mState;
	/**
	 * what 0 (refresh) replaces the rows and ends the refresh indicator, 1 (load more) appends and
	 * ends the load indicator, and 2 (first load) replaces the rows without touching either
	 * indicator.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<ProductBuyInfo> result = (List<ProductBuyInfo>) msg.obj;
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
			// Only the size of this batch is passed here, not the size of the whole list.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_relative_product);
		ActivityControl.addActivity(this);
		lstv = findViewById(R.id.lstv);
		// Binds the @ViewInject fields and @Event methods; it has to run before initView, which
		// uses mtitleTextView.
		x.view().inject(this);
		initData();
		initView();
		loadding.show("正在获取数据...");
		// State 2 is used because the first load comes from no list gesture, so no indicator needs
		// closing.
		getData(2);
	}

	private void getData(int state) {
		mState = state;
		RequestParams params = new RequestParams(CommenUrl.getBuyProduct());
		params.addBodyParameter("page", Integer.toString(page));
		params.addBodyParameter("mid", new DataUtil(MyBuyProductActivity.this)
				.getUser());

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Both indicators are closed because either kind of load may have failed; page is
				// not advanced, so a retry asks for the same page.
				loadding.close();
				Toast.makeText(MyBuyProductActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG)
						.show();
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				lstv.setResultSize(0);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				List<ProductBuyInfo> mResult = new ArrayList<ProductBuyInfo>();
				try {
					Log.i("result", result);
					JSONObject jsonObject = new JSONObject(result);
					// When code is not 1, mResult stays empty but is still posted, so a refresh
					// then clears the list.
					if (jsonObject.getInt("code") == 1) {
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							// A malformed entry is skipped without dropping the rest
							try {
								ProductBuyInfo info = new ProductBuyInfo();
								JSONObject mObject = array.getJSONObject(i);
								info.setIdString(mObject.getString("id"));
								info.setPid(mObject.getString("pid"));
								info.setImageString(mObject.getString("cover"));
								info.setPriceString(mObject.getString("price"));
								info.setTitleString(mObject.getString("name"));
								info.setTypeString(mObject
										.getString("typeName"));
								// Keeps only the first ten characters; a shorter value throws and
								// the inner catch drops that entry.
								info.setDate(mObject.getString("creationdate")
										.substring(0, 10));
								info.setPtype(mObject.getInt("property"));
								info.setPName(mObject.getString("propertyName"));
								// The cid comes from the first lecture only; an empty lectureList
								// throws and the entry is skipped.
								info.setCid(mObject.getJSONArray("lectureList")
										.getJSONObject(0).getString("cid"));
								info.setPoint(mObject.getString("point"));
								info.setPayment(mObject.getInt("payment"));
								mResult.add(info);
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = mState;
				msg.obj = mResult;
				handler.sendMessage(msg);
				loadding.close();
				// Raised on every success, including responses whose code is not 1 or that failed
				// to parse.
				page++;
			}

		});

	}

	private void initView() {
		mtitleTextView.setText("我绑定的产品");
		loadding = new Loadding(this);
		// The adapter shares the infos list, so notifyDataSetChanged in the handler is enough to
		// redraw it.
		adapter = new ProductBuyAdapter<ProductBuyInfo>(this, infos);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the list header
				startActivity(new Intent(getApplicationContext(),
						ProductActivity.class).putExtra("id", infos.get(
						position - 1).getIdString()));
			}
		});
		// The placeholder goes into the list's parent and setEmptyView shows it only while the
		// adapter is empty.
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无已绑定的产品");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lstv.getParent()).addView(emptyView);
		lstv.setEmptyView(emptyView);

	}

	private void initData() {
	}

	/**
	 * Builds the same kind of placeholder as initView with another message; each call adds one
	 * more view to the parent and makes it the list's empty view.
	 */
	private void setEmptyView() {
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		emptyView.setText("请登录大咖PC端（www.portal.example）\n进行新产品创建");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lstv.getParent()).addView(emptyView);
		lstv.setEmptyView(emptyView);
	}

	@Override
	public void onRefresh() {
		// Reset before the request, so the refresh fetches the first page again.
		page = 1;
		getData(0);
	}

	@Override
	public void onLoad() {
		// Uses the current page, which the last successful response already advanced.
		getData(1);
	}

	@Event(value = { R.id.iv_back }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
