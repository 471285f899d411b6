/*
 * Builds the channel tabs at run time. onCreateView links the pager and the radio group so that
 * each keeps the other in step, then starts getLabData. getLabData fills labIds and labNames in
 * parallel, with "全部" at index 0, and initTabs rebuilds the buttons and pages from them. The
 * button id is _id plus the index, which ties checking a button to showing its page and swiping a
 * page to checking its button.
 */
package com.zenvoria.bjdkj.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 频道 (MainActivity tab 2): a tab strip of the channel labels with one PageChannelFragment per
 * label. Tab 0 is "全部" (empty label id, the channel list unfiltered).
 */
public class ChannelFragment extends Fragment {

	@ViewInject(R.id.rg_channel_lab)
	RadioGroup mRadioGroup;

	@ViewInject(R.id.vp_channel)
	ViewPager mViewPager;

	/**
	 * Each tab's RadioButton id is _id + index, which is also its page index.
	 */
	private int _id = 1000;
	/**
	 * The same list is passed to the adapter in onCreateView. initTabs refills it in place and
	 * then notifies the adapter.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Parallel with labNames: index i of each list describes tab i and page i.
	 */
	private List<String> labIds = new ArrayList<String>();
	private List<String> labNames = new ArrayList<String>();
	private NewsFragmentPagerAdapter2 mAdapter;
	Loadding loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel, null);
		x.view().inject(this, view);
		loading = new Loadding(getActivity());
		mAdapter = new NewsFragmentPagerAdapter2(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// RadioGroup.check does nothing for an id that is already checked, so the two
				// listeners do not call each other in a loop.
				mRadioGroup.check(_id + position);
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked tab is red and the others are black.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton radio = (RadioButton) group.getChildAt(i);
					radio.setTextColor(radio.getId() == checkedId ? Color.parseColor("#ffcc0000")
							: Color.parseColor("#000000"));
				}
				// clearCheck in initTabs fires this with -1. Paging is skipped then because -1 -
				// 1000 is not a page.
				if (checkedId != -1) {
					mViewPager.setCurrentItem(checkedId - _id);
				}
			}
		});
		getLabData();
		return view;
	}

	/**
	 * 频道标签
	 */
	private void getLabData() {
		loading.show("加载中");
		RequestParams params = new RequestParams(CommenUrl.getChannelLab());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Only code 1 counts as success. Otherwise the server's message is shown and
					// the existing tabs are left unchanged.
					if (object.getInt("code") == 1) {
						JSONArray array = object.getJSONArray("data");
						labIds.clear();
						labNames.clear();
						// The empty id at index 0 gives the unfiltered page.
						labIds.add("");
						labNames.add("全部");
						for (int i = 0; i < array.length(); i++) {
							labIds.add(array.getJSONObject(i).getString("dicid"));
							labNames.add(array.getJSONObject(i).getString("dicname"));
						}
						initTabs();
					} else {
						Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A malformed response is only logged. The tabs stay as they were, and
					// onFinished still closes the loading dialog.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loading.close();
				Toast.makeText(getActivity(), "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				loading.close();
			}
		});
	}

	/**
	 * One tab and one page per label, in the same order.
	 */
	private void initTabs() {
		// Clearing the check before removing the buttons leaves no removed id marked as checked.
		mRadioGroup.clearCheck();
		mRadioGroup.removeAllViews();
		fragments.clear();
		for (int i = 0; i < labIds.size(); i++) {
			RadioButton radio = new RadioButton(getActivity());
			radio.setButtonDrawable(android.R.color.transparent);
			radio.setGravity(Gravity.CENTER);
			radio.setPadding(20, 15, 20, 15);
			// The third label (i = 2) gets id 1002, which is also its page index 2.
			radio.setId(_id + i);
			radio.setText(labNames.get(i));
			mRadioGroup.addView(radio, new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT));

			Bundle data = new Bundle();
			// Each page reads its label filter from "handId".
			data.putString("handId", labIds.get(i));
			PageChannelFragment page = new PageChannelFragment();
			page.setArguments(data);
			fragments.add(page);
		}
		// Notifying first means the pages already exist when the check below calls
		// setCurrentItem(0).
		mAdapter.notifyDataSetChanged();
		// Selects "全部", which also colours the tabs through the listener.
		mRadioGroup.check(_id);
	}
}
