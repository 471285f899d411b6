/*
 * Shows a paged list of lectures for the label id passed in the launching Intent. getData POSTs
 * the page request, and its callback maps each returned object to a LectureInfo with Gson,
 * dropping those with pstatus 5. It then posts the kept items, the raw item count and the state to
 * handler. handler replaces the list for states 0 and 2 and appends for state 1, then refreshes
 * the adapter. Pull-to-refresh resets page to 1, and load-more requests the page that follows the
 * last response.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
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

public class PagerLecture extends Activity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	private AutoListView lstv;
	private LectureAdapter<LectureInfo> adapter;
	Loadding loadding;
	String id;
	int page = 1;// 当前页码
	int mState;// 当前状态
	int pages = 1;
	private List<LectureInfo> infos = new ArrayList<LectureInfo>();
	/**
	 * Unlike the item list, arg1 holds the number of items the server returned before filtering,
	 * and setResultSize receives that count.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final List<LectureInfo> result = (List<LectureInfo>) msg.obj;
			int listcount = msg.arg1;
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

			lstv.setResultSize(listcount);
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
		// initView runs first so the adapter and listeners exist before initData starts the first
		// request.
		initView();
		initData();
	}

	private void initView() {
		adapter = new LectureAdapter<LectureInfo>(this,
				0, infos);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);

		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Intent intent = new Intent(PagerLecture.this,
						LectureActivity.class);
				// Positions run one ahead of infos, so position 1 opens infos.get(0); the header
				// and the footer rows are ignored.
				if (position - 1 >= 0 && position - 1 < infos.size()) {
					intent.putExtra("lid", infos.get(position-1).getLid());
					PagerLecture.this.startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		loadding = new Loadding(this);
		// The id is also shown in a short toast; getData(2) then loads the first page.
		id = getIntent().getStringExtra("id");
		ToastUtils.showShort(getApplicationContext(), id + "");
		getData(2);
	}

	/**
	 * 获取数据
	 */
	private List<LectureInfo> getData(final int state) {
		mState = state;
		String url = CommenUrl.getlectureList();
		RequestParams params = new RequestParams(url);
		// type is always 1; label is sent only for a non-empty id.
		if(!id.equals("")) params.addBodyParameter("label", id);
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("type", "1");

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				List<LectureInfo> mResult = new ArrayList<>();
				int listcount = 0;
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						JSONArray array = object.getJSONArray("data");
						// Counted before the pstatus filter. For example, 10 returned items with 2
						// at pstatus 5 show 8 rows but report 10.
						listcount = array.length();
						for (int i = 0; i < array.length(); i++) {
							JSONObject mObject = array.getJSONObject(i);
							String jsonString = mObject.toString();
							Gson gson = new Gson();
							LectureInfo lectureInfo = gson.fromJson(
									jsonString, LectureInfo.class);
							// 跳过 pstatus 为 5 的讲座
							if (lectureInfo.getPstatus() != 5) {
								mResult.add(lectureInfo);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// page advances after any successful response, even when the code is not 1 or
				// parsing failed.
				page++;
				Message msg = new Message();
				// This uses the captured state parameter rather than mState, so each response
				// keeps the state of its own call.
				msg.what = state;
				msg.obj = mResult;
				msg.arg1 = listcount;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(PagerLecture.this, "服务器连接失败，请检查网络",
						Toast.LENGTH_LONG).show();
				// Reports an empty page and leaves infos untouched. The handler is not reached, so
				// the refresh or load-more of this call is ended here.
				if (state == 0) {
					lstv.onRefreshComplete();
				} else if (state == 1) {
					lstv.onLoadComplete();
				}
				lstv.setResultSize(0);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
		// Returns infos before the response arrives; the handler fills it later.
		return infos;
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1; state 0 makes the handler replace the whole list.
		page = 1;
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
