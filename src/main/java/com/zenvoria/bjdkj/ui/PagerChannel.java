/*
 * Shows a paged list of channels for the label id passed in the launching Intent, fetched over
 * HTTP. onStart, onRefresh and onLoad set page as needed and call getData with a state code: 2 for
 * the first page on start, 0 for pull-to-refresh, 1 for load-more. The response callback parses
 * the JSON into ChannelInfo objects, advances page and posts them to handler with that state.
 * handler then replaces or extends infos, the list the adapter shows. Tapping a row opens
 * ChannelActivity with that channel's cid.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.ChannelInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ColorChannelAdapter;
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

public class PagerChannel extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private AutoListView lstv;
	String id = "1";
	private ColorChannelAdapter adapter;
	Loadding loadding;
	int page =1;// 当前页码
	int mState;// 当前状态
	int pages =1;
	private List<ChannelInfo> infos = new ArrayList<ChannelInfo>();

	/**
	 * Runs on the main thread. State 0 ends the refresh indicator and replaces the list, state 1
	 * ends load-more and appends, and state 2 replaces the list without touching an indicator. An
	 * empty result with state 0 or 2 therefore leaves the list empty.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final List<ChannelInfo> result = (List<ChannelInfo>) msg.obj;
			switch (msg.what) {
			case 0:
				// 刷新完成
				lstv.onRefreshComplete();
				infos.clear();
				infos.addAll(result);
				break;
			case 1:
				// 加载更多
				lstv.onLoadComplete();
				infos.addAll(result);
				break;
			case 2:
				infos.clear();
				infos.addAll(result);
				break;
			}

			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture_listview);
		ActivityControl.addActivity(this);
		lstv=findViewById(R.id.lstv);
		x.view().inject(this);
		initData();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start and replaces the list with the first page again.
		page = 1;
		getData(2);
	}

	private void initView() {
		adapter = new ColorChannelAdapter(this, infos);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);

		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(PagerChannel.this,
						ChannelActivity.class);
				// List positions run one ahead of infos, so position 1 opens infos.get(0). A tap
				// on the header or footer opens nothing.
				if (position > 0 && position <= infos.size()) {
					intent.putExtra("mid", infos.get(position-1).getCid());
					PagerChannel.this.startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// This extra is sent as the label parameter by every later getData call.
		id = intent.getStringExtra("id");
	}


	/**
	 * 获取数据
	 */
	private List<ChannelInfo> getData(final int state) {
		// The callbacks read this field when the response arrives, so msg.what carries the state
		// of the most recent getData call.
		mState = state;
		String url = CommenUrl.getChannelList();
		RequestParams params = new RequestParams(url);
		// With an empty id no label is sent, and the log tag below shows -1 instead.
		if(!id.equals("")) params.addBodyParameter("label",id);
		String labelId = id.equals("")?"-1":id;//标签id
		params.addBodyParameter("page", Integer.toString(page));
		DataUtil dataStoreUtil = new DataUtil(this);
		// When no user is stored, a fixed uid is sent.
		if(dataStoreUtil.getUser().equals("")){
			params.addBodyParameter("uid", "66");
		}else {
			params.addBodyParameter("uid", new DataUtil(this).getUser());
		}
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("result_频道："+labelId, result);
				List<ChannelInfo> mResult = new ArrayList<>();
				try {
					JSONObject object = new JSONObject(result);
					// Only a response with code 1 yields items. Any other code, or a
					// JSONException, leaves mResult empty, but it is still posted.
					if(object.getInt("code") == 1){
						pages = object.getInt("pages");
						JSONArray array=object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							ChannelInfo info = new ChannelInfo();
							info.setCid(item.getString("cid"));
							info.setNameString(item.getString("name"));
							if(item.has("labelName"))info.setLabelString(item.getString("labelName"));
							if(item.has("logo")) info.setImageString(item.getString("logo"));
							info.setDescriptionString(item.getString("description"));
							info.setMid(item.getInt("mid")+"");
							info.setType(item.getString("typeName"));
							Log.i("---------------------",item.getInt("type")+"");
							mResult.add(info);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// page advances after every successful response. A refresh sets page to 1 and
				// requests page 1, which leaves page at 2, so the next onLoad requests page 2.
				page++;
				Message msg = new Message();
				msg.what = mState;
				msg.obj = mResult;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(PagerChannel.this, "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
				// page and infos are left unchanged. State 2 gets only the toast.
				if (mState == 0) {
					lstv.onRefreshComplete();
				} else if (mState == 1) {
					lstv.onLoadComplete();
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
		// Returns the shared list at once, before the response has filled it; the handler updates
		// it later.
		return infos;
	}

	@Override
	public void onRefresh() {
		page =1;
		getData(0);
	}

	@Override
	public void onLoad() {
		getData(1);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
