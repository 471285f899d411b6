/*
 * Shows the user's listening history as a paged list. getData posts the page number and stored
 * user id to the history endpoint and turns each entry of the reply's data array into a
 * LectureInfo with Gson. The batch goes to the handler tagged with a state: 2 for the first load,
 * 0 for pull-to-refresh, 1 for the next page. The handler then replaces or appends to infos, which
 * the adapter displays.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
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

/**
 * 历史收听
 *
 */
public class HistoryActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	@ViewInject(R.id.alv)
	private AutoListView lstv;
	private LectureAdapter<LectureInfo> adapter;
	private List<LectureInfo> infos = new ArrayList<LectureInfo>();
	List<String> results=new ArrayList<String>();
	/**
	 * Next page to request; starts at 1, is reset to 1 on refresh and is advanced after each
	 * successful reply.
	 */
	int page=1;
	int mState;
	Loadding loadding;
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch the list and adapter. Cases 0 and 2 replace the items and case 1
	 * appends; only 0 and 1 end the list's refresh or load indicator.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			List<LectureInfo> result = (List<LectureInfo>) msg.obj;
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
			// Passes the size of the batch just received, not of the whole list, to the list view.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityControl.addActivity(this);
		setContentView(R.layout.activity_history);
		x.view().inject(this);
		initView();
		initData();
	}

	private void initData() {
		loadding = new Loadding(this);
		getData(2);
	}

	/**
	 * 从服务器获取数据
	 */
	private List<LectureInfo> getData(final int state) {
		mState=state;
		RequestParams params = new RequestParams(CommenUrl.getHisList());
		params.addBodyParameter("page", page + "");
		DataUtil dataUtil = new DataUtil(this);
		String id = dataUtil.getUser();
		params.addBodyParameter("mid", id);
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				List<LectureInfo> mResult = new ArrayList<LectureInfo>();
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					// Any other code, or a JSON error, leaves mResult empty, and the empty batch
					// is still delivered.
					if (code == 1) {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject mObject = array.getJSONObject(i);
							String jsonString = mObject.toString();
							results.add(jsonString);
							Gson gson=new Gson();
							LectureInfo lectureInfo=gson.fromJson(jsonString, LectureInfo.class);
							mResult.add(lectureInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Advances on every successful HTTP reply, even an empty or unparsable one.
				// Example: the first load sends page 1 and leaves page at 2, so the next load
				// sends page 2.
				page++;
				Message msg = new Message();
				msg.what = state;
				msg.obj = mResult;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "服务器连接失败，请检查网络",
						Toast.LENGTH_LONG).show();
				// Only the indicator for the failed kind of request is ended; the items already
				// shown stay in place.
				if (state == 0) {
					lstv.onRefreshComplete();
				} else if (state == 1) {
					lstv.onLoadComplete();
				}
				lstv.setResultSize(0);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
		return infos;
	}
	@Override
	public void onRefresh() {
		// Reset before fetching, so a refresh always requests page 1 and its reply replaces the
		// list.
		page=1;
		getData(0);
	}

	@Override
	public void onLoad() {
		getData(1);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mtitleTextView.setText("收听历史");
		adapter = new LectureAdapter<LectureInfo>(this, 0, infos);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions run one ahead of infos: position 1 opens infos.get(0), while
				// position 0 or a position past the end of infos does nothing.
				if (position - 1 >= 0 && infos.size() > 0
						&& infos.size() > position - 1) {
					Intent intent = new Intent(HistoryActivity.this,
							LectureActivity.class);
					intent.putExtra("lid", infos.get(position - 1).getLid());
					startActivity(intent);
				}
			}
		});

		lstv.setBackgroundResource(R.color.bg_all);
	}
	
	@Event(type = View.OnClickListener.class, value = { R.id.iv_back,R.id.ll_delete })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			   finish();
			break;

		default:
			break;
		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}

}
