/*
 * Shows a channel's lectures in an AutoListView, one page at a time. getData requests a page from
 * getChannelDetil with the channel id, the user id and the current page number. Its callback
 * flattens every "getLectureList" array into ChannelBean01 rows and posts them to the handler,
 * tagged with the request's state (initial load, refresh or load-more). The handler either
 * replaces or extends infos, reports the row count to the list and refreshes the adapter. The page
 * counter is shared by all requests: onRefresh resets it, and each successful response advances
 * it. Tapping a row opens LectureActivity for that lecture's lid.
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
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.ChannelBean01;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ChannelAdapter01;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The channel's lectures (ChannelActivity tab 0), a page at a time from getChannelDetil: each
 * element of "data" may carry the page's lectures under "getLectureList", as getDakaDetil does.
 */
public class ChannelFragment01 extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView lstv;
	private LectureInfo info;
	private String cid;
	/**
	 * Backing rows for the adapter. The handler changes this list in place and never reassigns it,
	 * then calls notifyDataSetChanged.
	 */
	private List<ChannelBean01> infos = new ArrayList<ChannelBean01>();
	private ChannelAdapter01 adapter;
	/**
	 * Next page to request. It starts at 1 and is bumped after every onSuccess. The initial load
	 * asks for page 1, which leaves page at 2, so the first load-more asks for page 2.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_01, null);
		lstv = view.findViewById(R.id.lstv);
		// initView runs first, so the adapter and both listeners exist before any response can
		// reach the handler.
		initView();
		Bundle bundle = getArguments();
		if (bundle != null) {
			info = (LectureInfo) bundle.getSerializable("lectureInfo");
			cid = info.getCid();
			if (cid != null) {
				// State 2 is the initial load; no pull or load-more gesture is open that the
				// handler would need to end.
				getData(2);
			}
		}
		return view;
	}

	private void initView() {
		adapter = new ChannelAdapter01(getActivity(), infos);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the list's own header, so row 1 opens infos.get(0).
				if (position - 1 >= 0 && infos.size() > position - 1) {
					Intent intent = new Intent(getActivity(), LectureActivity.class);
					intent.putExtra("lid", infos.get(position - 1).getLid());
					startActivity(intent);
				}
			}
		});
	}

	// state: 0 = refresh, 1 = load more, 2 = initial load
	private void getData(final int state) {
		RequestParams params = new RequestParams(CommenUrl.getChannelDetil());
		params.addBodyParameter("cid", cid);
		String user = new DataUtil(getActivity()).getUser();
		// DataUtil.getUser() returns "" when nobody is signed in; in that case the fixed "66" is
		// sent as the uid instead.
		params.addBodyParameter("uid", user.equals("") ? "66" : user);
		params.addBodyParameter("paging", "" + page);
		params.addBodyParameter("type", "1");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				List<ChannelBean01> mResult = new ArrayList<ChannelBean01>();
				int listCount = 0;
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 1) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							// Elements of "data" without this key add no rows and nothing to
							// listCount.
							if (item.has("getLectureList")) {
								JSONArray lectures = item.getJSONArray("getLectureList");
								// listCount becomes arg1 and is passed to setResultSize, where
								// fewer than 10 rows means the end of the list. For example, two
								// elements holding 6 and 4 lectures give 10, so load-more stays
								// enabled.
								listCount += lectures.length();
								for (int j = 0; j < lectures.length(); j++) {
									mResult.add(new Gson().fromJson(lectures.getJSONObject(j).toString(),
											ChannelBean01.class));
								}
							}
						}
					}
				} catch (JSONException e) {
					// On a parse error, the rows gathered so far are still sent, and page still
					// advances.
					e.printStackTrace();
				}
				// page advances on any successful response, even when code is not 1 and mResult is
				// empty.
				page++;
				Message msg = new Message();
				msg.what = state;
				msg.obj = mResult;
				msg.arg1 = listCount;
				// The message carries the request state in what, the rows in obj and the row count
				// in arg1.
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				ToastUtils.showShort(getActivity(), "服务器连接失败，请检查网络");
				// Ends the gesture; infos and page stay as they were.
				if (state == 0) {
					lstv.onRefreshComplete();
				} else if (state == 1) {
					lstv.onLoadComplete();
				}
				// A size of 0 marks the end of the list, so no more onLoad calls are made until a
				// later full page arrives.
				lstv.setResultSize(0);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<ChannelBean01> result = (List<ChannelBean01>) msg.obj;
			// The cases match getData's state values: 0 is a refresh, 1 is a load-more, 2 is the
			// initial load.
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				infos.clear();
				infos.addAll(result);
				break;
			case 1:
				lstv.onLoadComplete();
				// A load-more appends the new page below the rows already shown.
				infos.addAll(result);
				break;
			case 2:
				infos.clear();
				infos.addAll(result);
				break;
			}
			// setResultSize runs after infos is updated, so its empty-list check sees the new
			// rows.
			lstv.setResultSize(msg.arg1);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * The info is stored under "lectureInfo", the key onCreateView reads back.
	 */
	public ChannelFragment01 newInstance(LectureInfo info) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("lectureInfo", info);
		ChannelFragment01 fragment = new ChannelFragment01();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onRefresh() {
		// A refresh starts again from page 1; its response then moves page to 2.
		page = 1;
		getData(0);
	}

	@Override
	public void onLoad() {
		// A load-more requests the current page unchanged; only the response advances the counter.
		getData(1);
	}
}
