/*
 * Shows a paged list of the people the current user subscribes to, and opens a detail screen when
 * a row is tapped. onCreate wires the list, shows a loading dialog and requests the first page
 * with status 2. Pull-to-refresh resets page to 1 and requests with status 0, and pull-up requests
 * the next page with status 1. getData posts the user id and page number, parses the JSON reply
 * into PersonInfo objects and hands them, tagged with the status, to the handler. The handler then
 * replaces or appends to the shared infos list and redraws the adapter.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.PersonInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.SubPersonAdapter;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.AutoListView.OnLoadListener;
import com.zenvoria.bjdkj.weight.AutoListView.OnRefreshListener;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SubscribePersonActivity extends Activity{

	@ViewInject(R.id.listView)
	private AutoListView mListView;	
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	private SubPersonAdapter adapter;
	/**
	 * Backing list handed to the adapter; the handler changes it in place and calls
	 * notifyDataSetChanged, so it must remain this same instance.
	 */
	private List<PersonInfo> infos = new ArrayList<>();
	Loadding loading;
	/**
	 * One-based page number sent to the server; reset to 1 on refresh and incremented at the end
	 * of every onSuccess, even when the reply had no usable items.
	 */
	int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_person);
		ActivityControl.addActivity(this);
		// Injection must run before initView and initData, because both use the injected views;
		// initView also creates the loading dialog shown on the next lines.
		x.view().inject(this);
		initView();
		initData();
		loading.show("正在获取数据...");
		getData(2);		
	}

	private void initData() {
		adapter = new SubPersonAdapter(SubscribePersonActivity.this, infos);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the last row are ignored, and the position is reduced by one before
				// indexing infos, so position 1 opens infos.get(0).
				if(position != mListView.getCount()-1){
				Intent intent = new Intent(SubscribePersonActivity.this,DakaDetilActivity.class);
				intent.putExtra("mid", infos.get(position-1).getMid());
				startActivity(intent);
				}
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新操作数据的时候会调用
				page = 1;
				// Status 0 makes the handler end the refresh animation and replace the list
				// contents.
				getData(0);
			}
		});
		mListView.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				// 上拉加载更多时会调用
				getData(1);
			}
		});
	}

	private void initView() {
		mtitleTextView.setText("我订阅的大咖");
		loading = new Loadding(this);
	}
	
	@Event(type = View.OnClickListener.class, value = { R.id.iv_back, 2131231253 })/* 设置不同点击点事件 */
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	// 0刷新，1加載更多，2獲取數據
	private void getData(final int status) {
		RequestParams params = new RequestParams(CommenUrl.getMySubDaka());
		// The current user's id, read through DataUtil, identifies whose subscriptions are
		// returned.
		params.addBodyParameter("mid",new DataUtil(this).getUser());
		params.addBodyParameter("page",page+"");
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("my subscribe person", result);
				List<PersonInfo> mResult = new ArrayList<>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only code 1 is parsed; any other code delivers an empty list, which for
					// status 0 or 2 empties the screen.
					if (jsonObject.getInt("code") == 1) {
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							PersonInfo info = new PersonInfo();
							info.setIdString(item.getInt("id") + "");
							info.setCompanyString(item.getString("employer"));
							info.setFieldString(item.getString("fieldName"));
							// logo is optional, but every other key is read with getInt or
							// getString, which throw when the key is missing; the catch below then
							// keeps only the items parsed before that point.
							if (item.has("logo")) {
								info.setImageString(item.getString("logo"));
							}
							info.setTid(item.getString("tid"));
							info.setMid(item.getString("mid"));
							info.setNameString(item.getString("name"));
							mResult.add(info);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Closed for every status, even though only the first load opened it.
				loading.close();
				// Results go through the handler so the list and adapter are updated in one place,
				// keyed by status.
				Message msg = handler.obtainMessage();
				msg.what = status;
				msg.obj = mResult;
				handler.sendMessage(msg);
				page ++;
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loading.close();
				Toast.makeText(SubscribePersonActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
				// On failure the list is told zero results arrived and is redrawn, while infos
				// keeps its earlier contents.
				mListView.setResultSize(0);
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

	// 0刷新，1上拉加載更多，2獲取數據
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Unchecked cast; getData always puts a List of PersonInfo in obj.
			List<PersonInfo> result = (List<PersonInfo>) msg.obj;
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				infos.clear();
				infos.addAll(result);
				break;
			case 1:
				mListView.onLoadComplete();
				infos.addAll(result);
				break;
			case 2:
				infos.clear();
				infos.addAll(result);
				break;
			default:
				break;
			}
			// The list is told how many items this response held, for example 0 after a failed
			// parse, alongside the redraw.
			mListView.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
