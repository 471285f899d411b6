/*
 * Shows the lectures bound to the user id from DataUtil in a paged pull-to-refresh list, and opens
 * LectureActivity for a tapped lecture. onCreate shows the loading view and requests the first
 * page. getData posts page and user id, parses the reply, and sends the batch to handler with the
 * request mode, which clears or extends infos for the adapter. page is the shared cursor: refresh
 * resets it to 1 and every successful reply advances it. A centered text view takes the list's
 * place while the adapter is empty.
 */
package com.priralix.wt.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LectureActivity;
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

public class MyBoundLectureActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	
	
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	private AutoListView	lstv;
	Loadding loadding;
	int mState;
	
	private LectureAdapter<LectureInfo> adapter;
	private List<LectureInfo> infos= new ArrayList<LectureInfo>();
	int id;
	/**
	 * Next page to request: reset to 1 in onRefresh and incremented after each successful reply.
	 */
	int page =1;
	
	// what: 0 = refresh, 1 = load more, 2 = reload
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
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
			}
			
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bound_lecture);
		lstv = findViewById(R.id.lstv);
		// inject fills mtitleTextView, which initView sets, so it must come first; loadding only
		// exists after initView.
		x.view().inject(this);
		initView();
		loadding.show("正在获取数据...");
		getData(2);
	}
	private void getData(int state){

		mState = state;
		RequestParams params = new RequestParams(CommenUrl.getMyBoundLecture());
		params.addBodyParameter("page", Integer.toString(page));
		params.addBodyParameter("mid", new DataUtil(this).getUser());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject jsonObject;
				JSONArray array;
				List<LectureInfo> mResult = new ArrayList<LectureInfo>();
				try {
					Log.i("result", result);
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						array = jsonObject.getJSONArray("data");

						for (int i = 0; i < array.length(); i++) {
							// The inner try skips an entry that fails to parse and keeps the rest.
							// A failure before the loop, such as a missing code field, leaves the
							// list empty, but it is still sent.
							try{
								JSONObject object = array.getJSONObject(i);
								String jsonString = object.toString();
								Gson gson = new Gson();
								LectureInfo lectureInfo = gson.fromJson(jsonString, LectureInfo.class);
								mResult.add(lectureInfo);
							}catch(Exception e){}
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
	            page++;
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				Toast.makeText(MyBoundLectureActivity.this, "提交数据失败，请检查网络后重试",Toast.LENGTH_LONG).show();
				// The captured state decides which indicator to stop; the startup reload (state 2)
				// has none.
				if (state == 0) {
					lstv.onRefreshComplete();
				} else if (state == 1) {
					lstv.onLoadComplete();
				}
				lstv.setResultSize(0);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onCancelled(CancelledException cex) {}
			
			@Override
			public void onFinished() {}
		});
	
	}
	
	private void initView() {
		
		mtitleTextView.setText("我绑定的讲座");
		
		loadding  = new Loadding(this);
		adapter = new LectureAdapter<LectureInfo>(this,0, infos);
		
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Row positions are one ahead of infos, so position 1 opens infos[0].
					startActivity(new Intent(getApplicationContext(),LectureActivity.class)
					.putExtra("lid", infos.get(position-1).getLid()));
			}
		});
		
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new ActionBar.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		emptyView.setText("暂无已绑定的讲座");
		emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lstv.getParent()).addView(emptyView);
		lstv.setEmptyView(emptyView);
	}	

	@Override
	public void onRefresh() {
			// Resetting first makes the reply replace infos with page 1.
			page = 1;
			getData(0);
		
	}
	@Override
	public void onLoad() {
		    getData(1);
	}

	@Event(type = OnClickListener.class, value = { R.id.iv_back})
	private void onButtonClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_back: {
			finish();
			break;
		}
		default: {
			break;
		}
		}
	}
}
