/*
 * Lists the user's sales one page at a time, with pull-to-refresh and load more. onCreate injects
 * views, sets up the list and requests with state 2. onRefresh resets page to 1 and requests with
 * state 0, and onLoad requests the current page with state 1. Each success parses the reply into
 * MySaleInfo objects, advances page and posts the batch to handler, which replaces or extends
 * infos and refreshes the adapter.
 */
package com.priralix.wt.ui;

import android.app.Activity;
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
import com.priralix.wt.adapter.MySaleAdapter;
import com.priralix.wt.entity.MySaleInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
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

public class MySaleActivity extends Activity implements OnLoadListener,OnRefreshListener{

	private MySaleAdapter<MySaleInfo> adapter;
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.lstv)
	AutoListView lstv;
	private List<MySaleInfo> infos = new ArrayList<MySaleInfo>();
	List<String > results = new ArrayList<String>();
	int page = 1;

	int mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sale);

		x.view().inject(this);

		initUI();

		getHis(2);
	}

	private void initUI() {
		adapter = new MySaleAdapter<MySaleInfo>(getApplicationContext(), infos);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		lstv.setAdapter(adapter);

		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		mtitleTextView.setText("我的售卖");

	}

	@Event(value = { R.id.iv_back }, type = OnClickListener.class)
	private void onButtonClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		}

	}



	/**
	 * Sends the user from DataUtil as mid and the current page number as a string; state has the
	 * same meaning as in handler.
	 */
	private void getHis(final int state) {
		mState = state;
		RequestParams  	params = new RequestParams(CommenUrl.getMySale());
		params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
		params.addBodyParameter("page",page+"");
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				MySaleInfo info;
				Gson gson;
				JSONObject mObject;
				JSONObject jsonObject;
				List<MySaleInfo> mResult = new ArrayList<MySaleInfo>();
				try {
					jsonObject = new JSONObject(result);
					// Entries are read only when code is 1; any other code yields an empty batch,
					// which on refresh or first load clears what is shown.
					if (jsonObject.getInt("code") == 1) {
						JSONArray jsonArray= jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							mObject = jsonArray.getJSONObject(i);
							// Each array element is turned back into text and mapped by Gson onto
							// MySaleInfo.
							String jsonString  =  mObject.toString(); 
							gson = new Gson();
							info = gson.fromJson(jsonString , MySaleInfo.class);
							mResult.add(info);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				

				// page holds the next page to ask for, so after the first load it is 2 and onLoad
				// asks for page 2.
				page++;
				Message msg = new Message();
				msg.what = state;
				msg.obj = mResult;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
				// A failed request stops the indicator for its state, reports zero results and
				// redraws the list unchanged.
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
	 * replaces the list silently; setResultSize gets only this batch's size.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			List<MySaleInfo> result = (List<MySaleInfo>) msg.obj;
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
		// Starting again from page 1 means the reply replaces the list in handler.
		page = 1;
		getHis( 0);

	}

	@Override
	public void onLoad() {
		getHis( 1);

	}

}
