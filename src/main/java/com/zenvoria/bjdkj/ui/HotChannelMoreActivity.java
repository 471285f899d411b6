/*
 * Shows a paged list of hot channels. getData sends the page number and stored user id to the
 * hot-channel endpoint and builds ChannelInfo objects from the reply's data array. The handler
 * receives the batch tagged with mState: it replaces the list for states 2 (first load) and 0
 * (refresh), appends for 1 (next page), then refreshes the adapter. Views are looked up with
 * findViewById, so onCreate must run initView before initListView and before the loading dialog is
 * shown. Tapping a channel opens ChannelActivity with its cid.
 */
package com.zenvoria.bjdkj.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.ChannelInfo;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ChannelAdapter;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 更多热门频道
 */
public class HotChannelMoreActivity extends Activity {
	AutoListView mLv;
	ImageView mBack;
	TextView mTitle;
	Loadding loadding;
	ChannelAdapter mChannelAdapter;
	List<ChannelInfo> mChannelInfos = new ArrayList<ChannelInfo>();
	/**
	 * Next page to request; it is reset to 1 on refresh and advanced only after a reply with code
	 * 1 parses fully.
	 */
	int page = 1;
	int mState;

	/**
	 * Built as a field on the main thread, so handleMessage runs there; every batch, even an empty
	 * one, updates the list's result size and the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<ChannelInfo> result = (List<ChannelInfo>) msg.obj;
			switch (msg.what) {
			case 0:
				mLv.onRefreshComplete();
				mChannelInfos.clear();
				mChannelInfos.addAll(result);
				break;
			case 1:
				mLv.onLoadComplete();
				mChannelInfos.addAll(result);
				break;
			case 2:
				mChannelInfos.clear();
				mChannelInfos.addAll(result);
				break;
			default:
				break;
			}
			mLv.setResultSize(result.size());
			mChannelAdapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityControl.addActivity(this);
		setContentView(R.layout.hot_channel_more);
		initView();
		initListView();
		// 显示 圆形进度条
		loadding.show("正在加载...");
		// 加载数据
		getData(2);
	}

	private void initView() {
		mLv = findViewById(R.id.lv);
		mTitle = findViewById(R.id.tv_title);
		mTitle.setText("热门频道");
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadding = new Loadding(this);
	}

	/**
	 * 网络获取数据
	 */
	private void getData(final int state) {
		// Kept in a field because the success callback tags its message with mState, which holds
		// the state of the latest getData call.
		mState = state;
		RequestParams params = new RequestParams(CommenUrl.getHotChannel());
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("uid", new DataUtil(this).getUser());
		x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				Toast.makeText(HotChannelMoreActivity.this, "网络连接失败，请检查网络",
						Toast.LENGTH_LONG).show();
				// Both indicators are ended whatever the state, since this callback does not check
				// which kind of request failed.
				mLv.onRefreshComplete();
				mLv.onLoadComplete();
				mLv.setResultSize(0);
				mChannelAdapter.notifyDataSetChanged();
				// 关闭进度条
				loadding.close();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				// 关闭进度条
				loadding.close();
				// The code is read through CommonResponseBean, while the data array is parsed
				// again from the raw text below.
				CommonResponseBean commonResponseBean = new CommonResponseBean()
						.getcommenHit(result);
				try {
					if (commonResponseBean.getCode() == 1) {
						JSONArray array = new JSONObject(result) 
								.getJSONArray("data");
						List<ChannelInfo> mResult = new ArrayList<ChannelInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							ChannelInfo channelInfo = new ChannelInfo();
							channelInfo.setIdString(item.getString("id"));
							channelInfo.setDescriptionString(item
									.getString("description"));
							// logo is optional. Any other missing key throws, and the catch below
							// drops the whole page and sends an empty one instead.
							if (item.has("logo"))
								channelInfo.setImageString(item
										.getString("logo"));
							// typeName fills both the label and the type; mid is read as an int
							// and stored as its decimal text.
							channelInfo.setLabelString(item
									.getString("typeName"));
							channelInfo.setNameString(item.getString("name"));
							channelInfo.setMid(item.getInt("mid") + "");
							channelInfo.setType(item.getString("typeName"));
							channelInfo.setCid(item.getString("cid"));
							mResult.add(channelInfo);
						}
						// 发送消息
						Message msg = new Message();
						msg.what = mState;
						msg.obj = mResult;
						handler.sendMessage(msg);
						// Reached only when every item parsed, so a failed or non-1 reply leaves
						// page unchanged and the same page is asked for next time. Example: page 1
						// succeeds and page becomes 2; a failed load of page 2 keeps it at 2.
						page++;
					} else {
						// An empty batch still goes to the handler so the refresh or load
						// indicator ends; for state 0 or 2 it also empties the list.
						handler.sendMessage(handler.obtainMessage(mState, new ArrayList<ChannelInfo>()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(mState, new ArrayList<ChannelInfo>()));
				}

			}
		});
	}

	/**
	 * ListView初始化
	 */
	private void initListView() {
		mChannelAdapter = new ChannelAdapter(this, mChannelInfos);
		mLv.setAdapter(mChannelAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header, so data items start at 1
				if (position - 1 >= 0 && position - 1 < mChannelInfos.size()
						&& position != mLv.getCount() - 1) {
					Intent intent = new Intent(HotChannelMoreActivity.this,
							ChannelActivity.class);
					// The channel's cid is passed under the key "mid".
					intent.putExtra("mid", mChannelInfos.get(position - 1)
							.getCid());
					startActivity(intent);
				}
			}
		});
		mLv.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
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
	 * 设置列表为空的视图
	 */
	private void setListEmptyView() {
		// Builds a full-size, centered text view that starts hidden, adds it to the list's parent
		// (which must be a ViewGroup), and sets it as the list's empty view.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(layoutParams);
		emptyView.setText("获取数据失败,请检查网络");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) mLv.getParent()).addView(emptyView);
		mLv.setEmptyView(emptyView);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
