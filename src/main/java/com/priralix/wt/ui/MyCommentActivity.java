/*
 * Shows the comments of the user returned by DataUtil as a list with pull-to-refresh and load
 * more, built from message history fetched over HTTP. onCreate starts a first load with state 2.
 * onRefresh resets page and lastTime and requests with state 0, and onLoad requests with state 1.
 * Each successful reply is parsed into LectureComment objects and posted to handler, which clears
 * or extends infos according to the state and redraws the adapter. page and lastTime carry over
 * between requests and decide which entries a later request adds.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.MyCommentAdapter;
import com.priralix.wt.entity.LectureComment;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.TimeUtils;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.AutoListView.OnLoadListener;
import com.zenvoria.bjdkj.weight.AutoListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyCommentActivity extends Activity implements OnLoadListener,OnRefreshListener{

	private MyCommentAdapter<LectureComment> adapter;
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	private AutoListView lstv;
	private List<LectureComment> infos = new ArrayList<LectureComment>();
	List<String > results = new ArrayList<String>();
	int page = 1;

	/**
	 * Only entries older than this millisecond time are kept, and it drops to each kept entry's
	 * time.
	 */
	private long lastTime;
	private String dms_topic = "myTopic";
	int mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);

		// inject must follow setContentView, since it looks up the annotated views in that layout.
		x.view().inject(this);

		initUI();

		getHis(2);
	}

	private void initUI() {
		lstv = findViewById(R.id.lstv);
		adapter = new MyCommentAdapter<LectureComment>(getApplicationContext(), infos);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		lstv.setAdapter(adapter);

		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position p opens adapter item p-1 and passes its getComLid value as the lid
				// extra; position 0 and indexes past the end of infos do nothing.
				if(position-1 >=0&&infos.size()>0&&infos.size()>position-1)
				startActivity(new Intent(getApplicationContext(), LectureActivity.class).putExtra("lid",  adapter.getItem(position-1).getComLid()));
			}
		});

		lastTime = System.currentTimeMillis();
		mtitleTextView.setText("我的评论");

	}

	@Event(value = { R.id.iv_back }, type = OnClickListener.class)
	private void onButtonClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		}

	}



	private void getHis(final int state) {
		mState = state;
		RequestParams params = new RequestParams("https://api.dms.aodianyun.com/v2/historys");
		params.addHeader("Authorization",CommenUrl.getDMS()) ;
		params.addParameter("skip", "0");
		// Every request starts at skip 0 and asks for 10 entries per page, so page 3 asks for 30;
		// the lastTime filter below then decides which of them are added.
		params.addParameter("num", page * 10);
		params.addParameter("topic", dms_topic + new DataUtil(getApplicationContext()).getUser());
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LectureComment entityComment;
				Gson gson;
				JSONObject mObject;
				List<LectureComment> mResult = new ArrayList<LectureComment>();
				try {
					JSONArray jsonArray = new JSONArray(result);
					for(int i = 0;i<jsonArray.length();i++){
						mObject =jsonArray.getJSONObject(i);
						 String msgJson = mObject.getString("msg");
						 // time arrives in seconds and is scaled to milliseconds so it can be
						 // compared with lastTime, e.g. 5 becomes 5000.
						 Long comTime =  mObject.getLong("time")*1000L;
						// Since lastTime drops to every kept time, the kept entries strictly
						// decrease in time, and any entry not older than the last kept one is
						// skipped.
						if (comTime< lastTime) {
							JSONObject object = new JSONObject(msgJson);
							String commentJson = object.getString("comment");
							JSONArray comments =new JSONArray(commentJson);
							// Only the first element of the comment array becomes a
							// LectureComment.
							String jsonString =  ((JSONObject)comments.get(0)).toString(); 
							gson = new Gson();
							entityComment = gson.fromJson(jsonString , LectureComment.class);

							lastTime = comTime;
							entityComment.setTime(TimeUtils.LongToTime(comTime));
							mResult.add(entityComment);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

				page++;
				Message msg = new Message();
				msg.what = state;
				msg.obj = mResult;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
				// State 2 has no indicator to stop, and setResultSize(0) reports an empty batch.
				if (state == 0) {
					lstv.onRefreshComplete();
				} else if (state == 1) {
					lstv.onLoadComplete();
				}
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
	 * State 0 replaces the list and ends the refresh, 1 appends and ends the load more, and 2
	 * replaces the list on first load; setResultSize gets this batch's size, not the list total.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			List<LectureComment> result = (List<LectureComment>) msg.obj;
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
			
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();

		};
	};

	@Override
	public void onRefresh() {
		// Resetting lastTime to now lets the newest entries pass the filter again.
		page = 1;
		lastTime = System.currentTimeMillis();
		getHis( 0);

	}

	@Override
	public void onLoad() {
		getHis( 1);

	}

}
