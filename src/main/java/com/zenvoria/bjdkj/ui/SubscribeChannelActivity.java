/*
 * Lists the channels the current user subscribes to, fetched page by page by POST from
 * CommenUrl.getMySubChannel. getData parses the JSON reply into ChannelInfo objects and passes
 * them to a main-thread Handler, whose message code says to replace the list (initial load 2,
 * refresh 0) or append to it (load more 1). The shared page counter starts at 1, is reset by
 * refresh and rises after every successful reply, so load-more asks for the next page.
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
import com.zenvoria.bjdkj.bean.ChannelInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.SubChannelAdapter;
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

public class SubscribeChannelActivity extends Activity{
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;	
	@ViewInject(R.id.listView)
	private AutoListView mListView;
	/**
	 * Shared with SubChannelAdapter and changed only in the Handler, which then calls
	 * notifyDataSetChanged.
	 */
	private List<ChannelInfo> infos = new ArrayList<ChannelInfo>();
	private SubChannelAdapter adapter;
	int page = 1;
	Loadding loading;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_channel);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		initView();
		initData();
		// Only the first load shows this indicator; refresh and load-more start requests without
		// it.
		loading.show("\u6b63\u5728\u63d0\u4ea4\u6570\u636e...");
		getData(2);
	}
	
	private void initData() {
		adapter = new SubChannelAdapter(this, infos);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the header and the footer open nothing
				if(position < 1 || position > infos.size()) return;
				else{
					Intent intent=new Intent(SubscribeChannelActivity.this, ChannelActivity.class);
					// Positions are shifted by one for the header, so position 1 maps to
					// infos.get(0).
					intent.putExtra("mid", infos.get(position-1).getCid());
					startActivity(intent);		
				}
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				getData(0);
			}
		});
		mListView.setOnLoadListener(new OnLoadListener() {
			
			@Override
			public void onLoad() {
				getData(1);
			}
		});
	}
	
	private void getData(int state){
		RequestParams params = new RequestParams(CommenUrl.getMySubChannel());
		params.addBodyParameter("mid", new DataUtil(this).getUser());
		// Sends the counter as it stands: after the first reply page is 2, so the next onLoad
		// fetches page 2.
		params.addBodyParameter("page", page+"");
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("", result);
				List<ChannelInfo> mResult = new ArrayList<ChannelInfo>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Any other code leaves mResult empty, and that empty list still reaches the
					// Handler, so a refresh with such a reply empties the list.
					if(code==1){
						JSONArray array = jsonObject.getJSONArray("data");
						for(int i=0; i<array.length(); i++){
							JSONObject item = array.getJSONObject(i);
							ChannelInfo info = new ChannelInfo();
							info.setCid(item.getString("cid"));
							info.setNameString(item.getString("name"));
							info.setDescriptionString(item.getString("description"));
							if(item.has("labelName")){
								info.setLabelString(item.getString("labelName"));
							}
							info.setMid(item.getString("mid"));
							// A missing logo becomes an empty string and labelName is set only
							// when present; any other missing key throws, and the items parsed
							// before it are still sent.
							if(item.has("logo")){
								info.setImageString(item.getString("logo"));
							}
							else{
								info.setImageString("");
							}
							info.setIdString(""+item.getInt("id"));
							info.setType(item.getString("typeName"));
							mResult.add(info);							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				// The state captured from getData travels in what, telling the Handler which list
				// action to take.
				msg.what = state;
				msg.obj = mResult;
				handler.sendMessage(msg);	
				// Advances even when nothing was parsed.
				page++;
				loading.close();
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				loading.close();
				Toast.makeText(SubscribeChannelActivity.this, 
						"\u63d0\u4ea4\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
				// Only refresh and load-more have a list indicator to end; the initial load (2)
				// skips both.
				if (state == 0) {
					mListView.onRefreshComplete();
				} else if (state == 1) {
					mListView.onLoadComplete();
				}
				mListView.setResultSize(0);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. setResultSize receives this batch's count, for example 0 after an empty page.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			List<ChannelInfo> result = (List<ChannelInfo>) msg.obj;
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
			mListView.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		};
	};
	
	private void initView() {
		mtitleTextView.setText("\u6211\u8ba2\u9605\u7684\u9891\u9053");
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
