/*
 * Shows a paged list of channels for the label passed in the "handId" argument, with
 * pull-to-refresh, load-more and tap-to-open. Each fetch goes through getData, which sends an
 * asynchronous GET carrying the label, the current page and the user id. The reply is parsed into
 * ChannelInfo objects and posted to the handler, with the request's state code in msg.what. The
 * handler then replaces or extends the shared infos list and tells the adapter. The page counter
 * is shared: it is reset to 1 on refresh and advanced after every successful reply.
 */
package com.zenvoria.bjdkj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.ChannelInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ColorChannelAdapter;
import com.zenvoria.bjdkj.ui.ChannelActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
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

public class PageChannelFragment extends Fragment implements OnRefreshListener, OnLoadListener {

	private AutoListView lstv;
	private ColorChannelAdapter adapter;

	/**
	 * Backing list that the adapter reads. Only the handler changes it, so all changes happen on
	 * the handler's thread.
	 */
	private List<ChannelInfo> infos = new ArrayList<ChannelInfo>();
	/**
	 * State code of the latest getData call: 0 refresh, 1 load more, 2 first load. The callbacks
	 * read this field when the reply arrives, not when the request was sent.
	 */
	int mState;
	/**
	 * Next page to request. It starts at 1, so the first load sends page=1 and leaves it at 2 on
	 * success, and the next onLoad then asks for page 2.
	 */
	int page = 1;
	String id;
	Loadding loadding; // 加载
	/**
	 * Page count taken from the "pages" field of the last reply whose code was 1.
	 */
	int pages = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_page_channel, null);
		lstv = view.findViewById(R.id.lstv);
		x.view().inject(PageChannelFragment.this, view);
		initView();
		initData();
		return view;
	}

	private void initView() {
		adapter = new ColorChannelAdapter(getActivity(), infos);
		lstv.setOnRefreshListener(PageChannelFragment.this);
		lstv.setOnLoadListener(PageChannelFragment.this);
		lstv.setAdapter(adapter);

		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ChannelActivity.class);
				// The last list row opens nothing. Other rows map to infos[position-1], so row 1
				// opens infos[0].
				if (position != lstv.getCount() - 1) {
					intent.putExtra("mid", infos.get(position-1).getCid());
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		loadding = new Loadding(getActivity());
		// The arguments must hold a "handId" string, because getData calls id.equals on it.
		id = getArguments().getString("handId");
		getData(2);
	}

	private List<ChannelInfo> getData(final int state) {
		mState = state;
		RequestParams params = new RequestParams(
				 CommenUrl.getChannelList());
		// An empty id sends no label, so the request is not filtered by label.
		if(!id.equals("")){
			params.addBodyParameter("label", id);
		}
		// labelId is used only to tag the log line for the reply.
		String labelId;
		if(id.equals("")){
			labelId ="-1";
		}else{
			labelId=id;
		}
		Log.e("label_ID", id);
		params.addBodyParameter("page", Integer.toString(page));
		params.addBodyParameter("uid", new DataUtil(getActivity()).getUser());
		Log.e("rul", params.getUri());
		// The request is asynchronous, so getData returns before any of these callbacks run.
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("result_频道："+labelId, result);
				final List<ChannelInfo> mResult = new ArrayList<ChannelInfo>();
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						// Fields are read with getString/getInt, so one missing required key
						// throws JSONException. That ends the loop, and only the items parsed
						// before it are shown.
						pages=object.getInt("pages");
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							ChannelInfo info = new ChannelInfo();
							info.setCid(object2.getString("cid"));
							info.setNameString(object2.getString("name"));
							if(object2.has("labelName")){
								info.setLabelString(object2.getString("labelName"));
							}
							if(object2.has("logo")){
								info.setImageString(object2.getString("logo"));
							}
							info.setDescriptionString(object2
									.getString("description"));
							info.setMid(""
									+ object2.getInt("mid"));
							info.setType(object2.getString("typeName"));
							Log.i("---------------------", object2.getInt("type")+"");
							mResult.add(info);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The page advances after every reply that reaches onSuccess, even when code is
				// not 1 or parsing failed.
				page++;

			
				Message msg = new Message();
				msg.what = mState;
				msg.obj = mResult;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (getActivity() != null) {
					ToastUtils.showShort(getActivity(),"服务器连接失败，请检查网络");
				}
				// For the first load (state 2) neither completion call is made. Only the result
				// size and the adapter are updated.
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

			@Override
			public void onFinished() {

			}
		});
		// Returns the list as it stands now; the new data arrives later through the handler.
		return infos;
	}

	/**
	 * A Handler built with no Looper is bound to the thread that creates this fragment. Posting to
	 * it moves the list changes off the network callback.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			List<ChannelInfo> result = (List<ChannelInfo>) msg.obj;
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
			// The list view is told how many items this page returned, for example 0 after an
			// empty page.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();

		};
	};

	@Override
	public void onRefresh() {
		// Refresh restarts from page 1, and the handler's case 0 replaces the whole list.
		page = 1;
		getData(0);

	}

	@Override
	public void onLoad() {
		getData(1);
	}

}
