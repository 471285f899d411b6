/*
 * Shows a paged, pull-to-refresh list of people from the hot-daka endpoint and opens a detail
 * screen for a tapped row. getData requests the current page and records in mState why it was
 * sent: 2 for the first load from onCreate, 0 for a pull-to-refresh, 1 for a load-more. The
 * success callback parses the reply into PersonInfo objects and posts them, tagged with that
 * state, to handler. handleMessage then replaces or extends mPersonInfos, the list the adapter was
 * built on, and notifies the adapter.
 */
package com.zenvoria.bjdkj.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.bean.PersonInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.PersonAdapter;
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

public class HotDakaMoreActivity extends Activity {

	AutoListView mLv;
	TextView mTitle;
	ImageView mBack;
	PersonAdapter mPersonAdapter;
	/**
	 * Backing list handed to PersonAdapter; it is only cleared and refilled in place, so the
	 * adapter always sees the same object.
	 */
	List<PersonInfo> mPersonInfos=new ArrayList<>();
	int mState;
	/**
	 * Next page to request, starting at 1. Example: the first load asks for page 1 and moves it to
	 * 2, a load-more then asks for 2 and moves it to 3, and a refresh resets it to 1.
	 */
	int page=1;
	Loadding loadding;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityControl.addActivity(this);
		setContentView(R.layout.hot_channel_more);
		// initListView needs mLv from initView, and the adapter must exist before getData's
		// callbacks notify it.
		initView();
		initListView();
		loadding.show("正在加载...");
		getData(2);
		
	}
	private void initView() {
		mLv=findViewById(R.id.lv);
		mTitle=findViewById(R.id.tv_title);
		mTitle.setText("热门大咖");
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
		RequestParams params=new RequestParams(CommenUrl.getHotDaKa());
		params.addBodyParameter("page", page+"");
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(HotDakaMoreActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
				loadding.close();
				// Ends a refresh or load-more and reports an empty page.
				mLv.onRefreshComplete();
				mLv.onLoadComplete();
				mLv.setResultSize(0);
				mPersonAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinished() {
				
				
			}

			@Override
			public void onSuccess(String result) {
				
				CommonResponseBean commonResponseBean=new CommonResponseBean().getcommenHit(result);
				JSONArray array;
				List<PersonInfo> mResult=new ArrayList<>();
				try {
					// throws if the response is not valid JSON
					new JSONObject(result);
					// Rows are parsed only for code 1; any other code still reaches page++ and
					// posts an empty list.
					if(commonResponseBean.getCode()==1)
					{
					
						array=new JSONObject(result).getJSONArray("data");
						JSONObject json;
						PersonInfo personInfo;
						for (int i = 0; i < array.length(); i++) {
							
							// Each row has its own try, so a row missing id, employer, name,
							// fieldName or mid makes getString throw and only that row is skipped.
							try {
								json=array.getJSONObject(i);
								personInfo=new PersonInfo();
								personInfo.setIdString(json.getString("id"));
								personInfo.setCompanyString(json.getString("employer"));
								// tid falls back to an empty string, while a missing logo just
								// leaves setImageString uncalled.
								if(json.has("tid"))
								{
									personInfo.setTid(json.getString("tid"));
								}else {
									personInfo.setTid("");
								}
								if(json.has("logo"))
								{
									personInfo.setImageString(json.getString("logo"));
								}
								personInfo.setNameString(json.getString("name"));
								personInfo.setFieldString(json.getString("fieldName"));
								personInfo.setMid(json.getString("mid"));
								mResult.add(personInfo);
								
							} catch (Exception e) {
								continue;
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Advances on every successful reply, even when the code is not 1 or parsing
				// failed.
				page++;
				Message msg=new Message();
				msg.what=mState;
				msg.obj=mResult;
				handler.sendMessage(msg);
				loadding.close();
			}
		});
	}
	private Handler handler=new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			List<PersonInfo> result=(List<PersonInfo>) msg.obj;
			// Refresh (0) and first load (2) replace the list, and load-more (1) appends. Only 0
			// and 1 end the list view's refresh or load indicator.
			switch (msg.what) {
			case 0:
				mLv.onRefreshComplete();
				mPersonInfos.clear();
				mPersonInfos.addAll(result);
				break;
			case 1:
				mLv.onLoadComplete();
				mPersonInfos.addAll(result);
				break;
			case 2:
				mPersonInfos.clear();
				mPersonInfos.addAll(result);
				break;
			default:
				break;
			}
			// Passes the number of rows parsed from this page, not the total now shown.
			mLv.setResultSize(result.size());
			mPersonAdapter.notifyDataSetChanged();
		}
		
	};
	private void initListView() {
		mPersonAdapter=new PersonAdapter(HotDakaMoreActivity.this, mPersonInfos);
		mLv.setAdapter(mPersonAdapter);

		mLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the footer (the last position) is ignored. Other positions are offset by
				// one, so position 1 opens mPersonInfos.get(0).
				if(position!=mLv.getCount()-1){
				Intent intent=new Intent(HotDakaMoreActivity.this,DakaDetilActivity.class);
				intent.putExtra("mid", mPersonInfos.get(position-1).getMid());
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
	@Override
	public void onBackPressed() {
		finish();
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
