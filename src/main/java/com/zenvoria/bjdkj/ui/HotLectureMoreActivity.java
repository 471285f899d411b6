/*
 * Shows a paged, pull-to-refresh list of lectures from the hot-lecture endpoint for the stored
 * user and opens a lecture screen for a tapped row. getData requests the current page with the
 * user id and type 1, remembering in mState whether it is a first load (2), refresh (0) or
 * load-more (1). onSuccess turns each item of the reply's data array into a LectureInfo with Gson
 * and drops those whose pstatus is 5. It posts the rest to handler with the raw item count, and
 * handleMessage replaces or extends mLectureInfos, the adapter's backing list.
 */
package com.zenvoria.bjdkj.ui;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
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
import org.xutils.x;

public class HotLectureMoreActivity extends Activity {

	AutoListView mLv;
	TextView mTitle;
	ImageView mBack;
	LectureAdapter<LectureInfo> mLectureAdapter;
	/**
	 * Backing list shared with LectureAdapter; handleMessage only changes it in place.
	 */
	List<LectureInfo> mLectureInfos=new ArrayList<>();
	int mState;
	int page=1;
	Loadding loadding;
	/**
	 * Collects the JSON text of every item received, across all pages and refreshes; the shown
	 * code only appends to it.
	 */
	List<String> results=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityControl.addActivity(this);
		setContentView(R.layout.hot_channel_more);
		initView();
		initListView();
		loadding.show("正在加载...");
		getData(2);
		
	}
	private void initView() {
		mLv=findViewById(R.id.lv);
		mTitle=findViewById(R.id.tv_title);
		mTitle.setText("热门讲座");
		mBack=findViewById(R.id.iv_back);
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadding=new Loadding(this);
	}
	private void getData(int state)
	{
		mState=state;
		RequestParams params=new RequestParams(CommenUrl.getHotLecture());
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("uid", new DataUtil(HotLectureMoreActivity.this).getUser());
		params.addBodyParameter("type", "1");
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
				mLv.setResultSize(0);
				mLectureAdapter.notifyDataSetChanged();
				loadding.close();
				Toast.makeText(HotLectureMoreActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				
				
			}

			@Override
			public void onSuccess(String result) {
				
				loadding.close();
				CommonResponseBean commonResponseBean=new CommonResponseBean().getcommenHit(result);
				JSONArray array;
				List<LectureInfo> mResult=new ArrayList<>();
				// Raw length of the data array, kept apart from mResult because rows with pstatus
				// 5 are not added.
				int listCount=0;
				try {
					// throws if the response is not valid JSON
					new JSONObject(result);
					Log.i("result", result);
					if(commonResponseBean.getCode()==1)
					{
						array=new JSONObject(result).getJSONArray("data");
						String s;
						listCount=array.length();
						// Gson parsing has no per-item guard, so one failure ends the loop in the
						// outer catch, and rows parsed before it are still posted.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object=array.getJSONObject(i);
							s=object.toString();
							results.add(s);
							Gson gson=new Gson();
							LectureInfo lectureInfo=gson.fromJson(s, LectureInfo.class);
							// Example: a page of 10 items with 3 at pstatus 5 adds 7 rows but
							// reports listCount 10.
							if(lectureInfo.getPstatus()!=5)
							{
							mResult.add(lectureInfo);
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Advances on every successful reply, including non-1 codes and parse failures.
				page++;
				Message msg=new Message();
				msg.what=mState;
				msg.obj=mResult;
				msg.arg1=listCount;
				handler.sendMessage(msg);
				loadding.close();
			}
		});
	}
	private Handler handler=new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			List<LectureInfo> result=(List<LectureInfo>) msg.obj;
			int listCount=msg.arg1;
			// Refresh (0) and first load (2) replace the list, and load-more (1) appends. Only 0
			// and 1 end the list view's indicators.
			switch (msg.what) {
			case 0:
				mLv.onRefreshComplete();
				mLectureInfos.clear();
				mLectureInfos.addAll(result);
				break;
			case 1:
				mLv.onLoadComplete();
				mLectureInfos.addAll(result);
				break;
			case 2:
				mLectureInfos.clear();
				mLectureInfos.addAll(result);
				break;
			default:
				break;
			}
			// Gets the unfiltered page size, so dropping pstatus 5 rows does not change what the
			// list view is told about the page.
			mLv.setResultSize(listCount);
			mLectureAdapter.notifyDataSetChanged();
		}
		
	};
	private void initListView() {
		mLectureAdapter=new LectureAdapter<>(HotLectureMoreActivity.this, 0, mLectureInfos);
		mLv.setAdapter(mLectureAdapter);

		mLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A tap on the footer is ignored. Position 1 maps to
				// mLectureInfos.get(0).
				if(position!=mLv.getCount()-1){
				Intent intent=new Intent(HotLectureMoreActivity.this,LectureActivity.class);
				  intent.putExtra("lid",
				  mLectureInfos.get(position-1).getLid());
				 startActivity(intent);
				}
			}
		});
		mLv.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Reset before the request so the reply, handled as state 0, replaces the list
				// with page 1.
				page=1;
				getData(0);
			}
		});
		mLv.setOnLoadListener(new OnLoadListener() {
			
			@Override
			public void onLoad() {
				getData(1);
			}
		});
	}
	/**
	 * Adds a hidden text view beside mLv in its parent and registers it as the list's empty view,
	 * shown when the adapter has no rows.
	 */
	private void setListEmptyView() {
		
		TextView textView = new TextView(this);
		textView.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		textView.setText("获取数据失败,请检查网络");
		textView.setGravity(Gravity.CENTER);
		textView.setVisibility(View.GONE);
		((ViewGroup) mLv.getParent()).addView(textView);
		mLv.setEmptyView(textView);
	}

}
