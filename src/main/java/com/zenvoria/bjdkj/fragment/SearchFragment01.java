/*
 * Searches lectures and shows the results as a paged list, inside a MySearchActivity that owns the
 * search field and the iv_sear button. On creation the view sends an unfiltered request (state 3).
 * Pressing the button with a non-empty keyword restarts at page 1 and runs a search (state 2), and
 * refresh and load-more repeat the request with the same keyword. Each reply is parsed with Gson
 * and posted to the handler. The handler replaces or extends the shared infos list and tells the
 * adapter. The fragment rebinds the activity's button whenever it is shown again, so clicks reach
 * the visible instance.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.ui.MySearchActivity;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.AutoListView.OnLoadListener;
import com.zenvoria.bjdkj.weight.AutoListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Uses the framework Fragment, not the support one, so getActivity() returns the hosting
 * android.app.Activity.
 */
public class SearchFragment01 extends Fragment implements OnLoadListener, OnRefreshListener {

	private AutoListView lstv;
	private LectureAdapter<LectureInfo> adapter;
	/**
	 * Keyword sent as "params". It stays null until the search button has been pressed with text.
	 */
	private String mSearch;
	private View view;
	private List<LectureInfo> infos = new ArrayList<LectureInfo>();
	int mState;
	/**
	 * Raw JSON of every parsed item, appended by each reply and never cleared here.
	 */
	List<String> results = new ArrayList<String>();
	/**
	 * Next page to send. It is reset to 1 by refresh and by a new search, and advanced after each
	 * successful reply.
	 */
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.fragment_apply, container, false);
		lstv = view.findViewById(R.id.lstv);
		x.view().inject(SearchFragment01.this.getActivity());
		initView();
		// State 3 omits the "params" keyword, so the first list is an unfiltered search.
		getData(3);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again it takes back the shared iv_sear button. The hosting
		// activity must be a MySearchActivity, or the cast in the click listener fails.
		if (!hidden) {
			View btnSearch = getActivity().findViewById(R.id.iv_sear);
			btnSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSearch = ((MySearchActivity) getActivity()).getEditValue();
					if (((MySearchActivity) getActivity()).getEditValue() == null
							|| ((MySearchActivity) getActivity()).getEditValue()
									.equals("")) {
						ToastUtils.showShort(getActivity(), "请输入关键字");
					} else {
						// A new keyword restarts from page 1, and state 2 replaces the list.
						page = 1;
						getData(2);
					}
				}
			});
		}
	}

	private void initView() {
		adapter = new LectureAdapter<LectureInfo>(getActivity(), 0, infos);
		lstv.setOnRefreshListener(SearchFragment01.this);
		lstv.setOnLoadListener(SearchFragment01.this);
		lstv.setAdapter(adapter);

		lstv.setOnItemClickListener(new OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last row is skipped. Row n opens infos[n-1], so row 1 is the first result.
				if (position != lstv.getCount() - 1) {
					Intent intent = new Intent(getActivity(),
							LectureActivity.class);
					intent.putExtra("lid", infos.get(position-1).getLid());
					startActivity(intent);
				}

			}
		});
		// The button lives in the activity's layout, not in this fragment's view, so the activity
		// must already have iv_sear when initView runs.
		View btnSearch = getActivity().findViewById(R.id.iv_sear);
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearch = ((MySearchActivity) getActivity()).getEditValue();
				if (((MySearchActivity) getActivity()).getEditValue() == null
						|| ((MySearchActivity) getActivity()).getEditValue()
								.equals("")) {
					ToastUtils.showShort(getActivity(), "请输入关键字");
				} else {
					page = 1;
					getData(2);
				}
			}
		});
	}

	private List<LectureInfo> getData(final int state) {
		mState = state;

		RequestParams params = new RequestParams(
				CommenUrl.getSearchLecture());
		params.addBodyParameter("type", "1");
		params.addBodyParameter("page", "" + page);
		// Refresh (0) and load (1) also send mSearch, which is null if no search has been run yet.
		if (state != 3) {
			params.addBodyParameter("params", mSearch);
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				final List<LectureInfo> mResult = new ArrayList<LectureInfo>();
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject mObject=array.getJSONObject(i);
							String jsonString=mObject.toString();
							results.add(jsonString);
							Gson gson=new Gson();
							LectureInfo lectureInfo=gson.fromJson(jsonString, LectureInfo.class);
							mResult.add(lectureInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Even a reply with code other than 1, or one that failed to parse, moves the page
				// on.
				page++;

				Message msg = new Message();
				msg.what = state;
				msg.obj = mResult;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// No toast is shown here. States 2 and 3 only reset the result size and refresh
				// the adapter.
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
		// Returns the list before the reply arrives; results are applied only through the handler.
		return infos;
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			List<LectureInfo> result = (List<LectureInfo>) msg.obj;
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				infos.clear();
				infos.addAll(result);
				break;
			case 1: // Load
				lstv.onLoadComplete();
				infos.addAll(result);
				break;
			case 2: // Search
				infos.clear();
				infos.addAll(result);
				break;
			// Case 3 has no break and falls into default, which only breaks, so it acts like case
			// 2.
			case 3:
				infos.clear();
				infos.addAll(result);
			default:
				break;
			}

			// The list view gets the size of this page, for example 0 when the reply held no data.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();

		};
	};

	@Override
	public void onRefresh() {
		// Refresh keeps the current keyword, restarts at page 1 and replaces the whole list in
		// case 0.
		page = 1;
		getData(0);

	}

	@Override
	public void onLoad() {

		getData(1);

	}

}
