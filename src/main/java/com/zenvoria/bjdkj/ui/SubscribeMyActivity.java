/*
 * Lists the users who subscribe to the current user, loaded page by page from CommenUrl.getSubMe.
 * The activity is its own refresh and load listener: onRefresh resets page to 1 and requests state
 * 0, onLoad requests state 1, and onCreate requests state 2. getData stores the state in mState
 * and shows the loading indicator for every request; the reply callback reads mState back so the
 * Handler can replace or append the parsed UserInfo items.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.bean.UserInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.UserAdapter;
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

public class SubscribeMyActivity extends Activity implements OnRefreshListener, OnLoadListener{
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.alv)
	private AutoListView lstv;

	private List<UserInfo> infos = new ArrayList<UserInfo>();
	private UserAdapter adapter;
	int page = 1;
	Loadding loading;
	/**
	 * Read by the reply callbacks when the response arrives, so it holds whatever state the latest
	 * getData call set.
	 */
	int mState = 0;
	 
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_mysubscribe);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		initView();
		initData();
		getData(2);
	}
	
	private void initData() {
		adapter = new UserAdapter(this, infos);	
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);
	}
	
	private void getData(int state){
		mState = state;
		loading.show("\u6b63\u5728\u63d0\u4ea4\u6570\u636e...");
		RequestParams params = new RequestParams(CommenUrl.getSubMe());
		params.addBodyParameter("mid", new DataUtil(this).getUser());
		// Sent as text; refresh sets it to 1 beforehand and each successful reply adds one, so
		// load-more requests the following page.
		params.addBodyParameter("page", Integer.toString(page));
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("subscribe me result", result);
				List<UserInfo> mResult = new ArrayList<UserInfo>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Other codes and parse errors still pass the empty or partial list on, and
					// page still advances.
					if(code==1){
						JSONArray array = jsonObject.getJSONArray("data");
						for(int i=0; i<array.length(); i++){
							JSONObject item = array.getJSONObject(i);
							UserInfo info = new UserInfo();
							info.setIdString(item.getInt("id")+"");
							// mid is stored with an ID: prefix; the logo is set only when the key
							// exists and otherwise stays unset.
							info.setMid("ID:"+item.getString("mid"));
							info.setNameString(item.getString("name"));
							if(item.has("logo")){
								info.setImageString(item.getString("logo"));
							}
							info.setCityString(item.getString("city"));
							info.setNumberString(item.getString("phone"));
							mResult.add(info);							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
				page++;
				Message msg = new Message();
				msg.what = mState;
				msg.obj = mResult;
				handler.sendMessage(msg);
				loading.close();
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				loading.close();
				Toast.makeText(SubscribeMyActivity.this, 
						"\u63d0\u4ea4\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
				// Only refresh (0) and load-more (1) have a list indicator to end; the initial
				// load skips both.
				if (mState == 0) {
					lstv.onRefreshComplete();
				} else if (mState == 1) {
					lstv.onLoadComplete();
				}
				lstv.setResultSize(0);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}

	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// States 0 and 2 replace infos and 1 appends; refresh and load-more also end their
			// list indicator, and the batch size then goes to setResultSize before redrawing.
			List<UserInfo> result = (List<UserInfo>) msg.obj;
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
		// Reset first so a refresh always fetches page 1 and its reply replaces the whole list.
		page = 1;
		getData(0);
	}

	@Override
	public void onLoad() {
		getData(1);
	}
	
	private void initView() {
		mtitleTextView.setText("\u8ba2\u9605\u6211\u7684\u7528\u6237");
		loading = new Loadding(this);
	}
		
	@Event(value={R.id.iv_back,R.id.tv_title})
	private void onButtonClick(View v){
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		}		
	}
		
	@Override
	public void onBackPressed() {
		finish();
	}
}
