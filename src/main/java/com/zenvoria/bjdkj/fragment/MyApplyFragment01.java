/*
 * Shows a paged list of the lectures the logged-in user has signed up for, fetched by POST with
 * the stored user as mid and a page number. Each request carries a mode: 2 for the first load, 0
 * for pull-to-refresh (which resets page to 1) and 1 for load-more. onSuccess parses each item
 * with Gson and sends the batch to a Handler. The Handler replaces infos for modes 0 and 2,
 * appends to it for mode 1, and redraws. Tapping a row opens LectureActivity with that lecture's
 * lid.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *	个人报名的讲座
 */
public class MyApplyFragment01 extends Fragment implements AutoListView.OnLoadListener,AutoListView.OnRefreshListener{

	private View view;
	private AutoListView lstv;
	private LectureAdapter<LectureInfo> adapter;
	private List<LectureInfo> infos = new ArrayList<LectureInfo>(); // 实体类集合
	/**
	 * Raw JSON of every item received, appended on every load and never cleared, including on
	 * refresh.
	 */
	List<String> results = new ArrayList<String>();       //已加载的数据json字符串集合
	Loadding loadding;
	/**
	 * Mode of the most recent request; the callbacks themselves use the captured state parameter.
	 */
	int mState;
	/**
	 * Next page to request. It starts at 1 and is incremented after every response, even an empty
	 * one or one whose code is not 1.
	 */
	int page=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=inflater.inflate(R.layout.fragment_apply, container,false);
		lstv=view.findViewById(R.id.lstv);
		x.view().inject(getActivity());// 初始化布局---注解框架
		initView();// 设置适配器
		initData();// 设置数据
		return view;
	}
	/**
	 * 设置适配器
	 * 
	 */
	private void initView() {
		adapter = new LectureAdapter<LectureInfo>(getActivity(),46, infos);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer (the list's last row) does not open a lecture. List positions are one
				// ahead of infos, so position 1 is infos[0].
				if(position!=lstv.getCount()-1){
					Intent  intent=new Intent(getActivity(),LectureActivity.class);
					intent.putExtra("lid",infos.get(position-1).getLid());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 设置数据
	 *
	 */
	private void initData() {
		loadding=new Loadding(getActivity());
		// Mode 2 fills the list without ending any refresh or load-more indicator.
		getData(2);
	}
	/**
	 * 得到数据
	 */
	private List<LectureInfo> getData(int state) {
		mState=state;
		RequestParams params=new RequestParams(CommenUrl.getAppointLectureList());
		// The user value stored by DataUtil is sent as mid.
		params.addBodyParameter("mid", new DataUtil(getActivity()).getUser());
		params.addBodyParameter("page", page+"");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				List<LectureInfo> mResult=new ArrayList<LectureInfo>();
				try {
					JSONObject object=new JSONObject(result);
					int code=object.getInt("code");
					// Any code other than 1 leaves mResult empty, but the empty batch is still
					// sent to the handler, so a pending refresh or load-more still completes.
					if(code==1){
						JSONArray array=object.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							JSONObject mObject = array.getJSONObject(i);
							String jsonString = mObject.toString();    //将已加载的数据存入集合中
							results.add(jsonString);
							Gson gson = new Gson();//实例化Gson对象
							//把json数据解析成实体类数据形式
							final LectureInfo lectureInfo = gson.fromJson(jsonString,LectureInfo.class);
							mResult.add(lectureInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				page++;
				/**
				 *handler分批加载数据
				 */
				Message msg=new Message();
				msg.what=state;
				msg.obj=mResult;
				handler.sendMessage(msg);

			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Ends the refresh or load-more, reports zero results and redraws; infos keeps its
				// current content.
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
	// Returns the shared infos before the response arrives; the new items only appear once the
	// handler runs.
	return infos;
	}
	/**
	 * 刷新事件
	 */
	@Override
	public void onRefresh() {
		// Resetting to page 1 before mode 0 makes the refresh replace the list with the first
		// page.
		page=1;
		getData(0);
	}

	/**
	 * 加载事件
	 */
	@Override
	public void onLoad() {
		// Load-more asks for the page after the last one fetched and appends it.
		getData(1);
	}
	/**
	 * 拿到数据更改适配器
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<LectureInfo> result=(List<LectureInfo>) msg.obj ;
			switch (msg.what) {
				case 0:
					lstv.onRefreshComplete();// 刷新完成
					infos.clear();
					infos.addAll(result);
					break;
				case 1:
					lstv.onLoadComplete();// 加载完成
					infos.addAll(result);
					break;
				case 2:
					infos.clear();
					infos.addAll(result);
					break;
				default:
					break;
			}
			// Reports the size of this batch only, for example 0 when an append brought nothing
			// new.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};
}
