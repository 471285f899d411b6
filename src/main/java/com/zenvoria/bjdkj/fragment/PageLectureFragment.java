/*
 * Shows a paged list of lectures for the label in the "handId" argument, with refresh, load-more
 * and tap-to-open. getData posts the label, page and type=1, then parses each returned item with
 * Gson and drops items whose pstatus is 5. It hands both the kept items and the raw item count to
 * the handler. The handler merges the items into the shared infos list according to the request
 * state. It reports the raw count, not the kept count, to the list view. The page counter is reset
 * by onCreateView and onRefresh and advanced after each successful reply.
 */
package com.zenvoria.bjdkj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.AutoListView.OnLoadListener;
import com.zenvoria.bjdkj.weight.AutoListView.OnRefreshListener;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PageLectureFragment extends Fragment implements OnRefreshListener,
		OnLoadListener {

	private AutoListView lstv;
	private LectureAdapter<LectureInfo> adapter;

	/**
	 * Backing list shared with the adapter, and changed only inside the handler.
	 */
	private List<LectureInfo> infos = new ArrayList<LectureInfo>();
	int mState;
	int page = 1;
	String id;
	Loadding loadding; // 加载

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_page_lecture, null);
		lstv = view.findViewById(R.id.lstv);
		x.view().inject(PageLectureFragment.this, view);
		// Recreating the view starts again from the first page.
		page=1;
		initView();
		initData();
		return view;
	}

	private void initView() {
		adapter = new LectureAdapter<LectureInfo>(getActivity(), 0, infos);
		lstv.setOnRefreshListener(PageLectureFragment.this);
		lstv.setOnLoadListener(PageLectureFragment.this);
		lstv.setAdapter(adapter);

		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), LectureActivity.class);
				// The last row is ignored. Other rows use infos[position-1], because row 1 shows
				// infos[0].
				if (position != lstv.getCount() - 1) {
					intent.putExtra("lid", infos.get(position-1).getLid());
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		loadding = new Loadding(getActivity());
		// "handId" must be non-null, because getData calls id.equals on it; an empty string means
		// no label filter.
		id = getArguments().getString("handId");
		getData(2);
	}

	private List<LectureInfo> getData(int state) {
		mState = state;
		RequestParams params = new RequestParams(
				CommenUrl.getlectureList());
		if (!id.equals("")) {
			params.addBodyParameter("label", id);
		}
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("type", "1");
		// Unlike mState, the state parameter is captured by the callbacks, so each reply is
		// handled with the state of its own request.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {				
				final List<LectureInfo> mResult = new ArrayList<LectureInfo>();
				int listCount=0;// 服务器返回的list大小不一定等于过滤后的大小，所以传给Handler处理
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						JSONArray array = object.getJSONArray("data");
						// Example: 10 items come back and 2 have pstatus 5. Then 8 are added, and
						// listCount stays 10.
						listCount=array.length();
						for (int i = 0; i < array.length(); i++) {
							JSONObject mObject=array.getJSONObject(i);
							String jsonString=mObject.toString();
							// A new Gson instance is built for each item; each array element is
							// converted back to text and mapped onto LectureInfo.
							Gson gson=new Gson();
							LectureInfo lectureInfo=gson.fromJson(jsonString, LectureInfo.class);
							if(lectureInfo.getPstatus()!=5){
								mResult.add(lectureInfo);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs even when code is not 1 or parsing failed, so the next load asks for
				// the following page anyway.
				page++;
				Message msg = new Message();
				msg.what = state;
				msg.obj = mResult;
				msg.arg1=listCount;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (getActivity() != null) {
					ToastUtils.showShort(getActivity(), "服务器连接失败，请检查网络");
				}
				// State 2, the first load, triggers neither completion call.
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
		// Returns the current list; the new data is applied later by the handler.
		return infos;
	}

	/**
	 * Bound to the Looper of the thread that creates the fragment, so all changes to infos happen
	 * there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			List<LectureInfo> result = (List<LectureInfo>) msg.obj;
			int listCount=msg.arg1;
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
			case 2:// 第一次加载数据
				infos.clear();
				infos.addAll(result);
				break;
			}
			// The list view gets the server's count before filtering, so a page that is all
			// pstatus 5 can still report a full page.
			lstv.setResultSize(listCount);
			adapter.notifyDataSetChanged();

		};
	};

	@Override
	public void onRefresh() {
		page = 1;
		getData(0);

	}

	@Override
	public void onLoad() {
		getData(1);
	}
}
