/*
 * Loads the lecture categories from the server each time the fragment resumes or is shown again,
 * then rebuilds a horizontal strip of radio-button tabs and a ViewPager with one
 * PageLectureFragment per category. A leading "全部" entry with an empty id is always placed first.
 * Tab i, pager page i, titles[i] and the radio id _id+i all refer to the same category, and that
 * shared index is what keeps the parts in step. Checking a tab slides the underline, scrolls the
 * strip and switches the page, and selecting a page clicks the matching tab. The drop-down popup
 * also jumps the pager, and the ic_connect popup leads to lecture creation, sending users who are
 * not logged in to login first.
 */
package com.zenvoria.bjdkj.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.ui.MySearchActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.CreateLectureActivity;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.ToastUtil;
import com.zenvoria.bjdkj.weight.DownPopupWindow;
import com.zenvoria.bjdkj.weight.Loadding;
import com.zenvoria.bjdkj.weight.TopMiddlePopup;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 *	讲座
 */
public class LectureFragmentTem extends Fragment {
	/**
	 * Root view inflated in onCreateView; the page listener looks up tab radios in it by id.
	 */
	View view;
	public ImageView down;
	LinearLayout mRadioGroup_content;
	RelativeLayout rl_column;
	private ViewPager mViewPager;
	private NewsFragmentPagerAdapter2 mAdapter;
	private HorizontalScrollView mColumnHorizontalScrollView;
	private RadioGroup myRadioGroup;
	// 当前的列数
	private int columnSelectIndex = 0;
	private ImageView mImageView;
    public ImageView shade_left;   //水平滚动条左边阴影图
    public ImageView shade_right;   //水平滚动条右边阴影图
	/**
	 * Left x of the last checked tab, used as the start of the next underline slide; it is 0 until
	 * a tab is checked through the group listener.
	 */
	private float mCurrentCheckedRadioLeft;
	// 屏幕的宽度
	private int mScreenWidth = 0;
	// item的宽度
	private int mItemWidth = 0;
	/**
	 * Shared with mAdapter, so initFragment clears and refills this same list instead of replacing
	 * it.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Each map holds "id" (sent to the page as handId) and "title"; its order defines tab, page
	 * and dropdown positions.
	 */
	private List<Map<String, String>> titleList = new ArrayList<Map<String, String>>();
	/**
	 * Tab captions in tab order, handed to the dropdown popup so a picked index maps straight to a
	 * pager position.
	 */
	private String[] titles;
	/**
	 * Created on each ic_connect tap; createLectureListener dismisses it, so that listener only
	 * runs after a tap has set it.
	 */
	private TopMiddlePopup pop;
	private TextView tv;
	Loadding loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_lecture_tem, null);
		// Injection is what binds onButtonClick to tv_searcontent and ic_connect through its
		// @Event annotation.
		x.view().inject(this, view);// 初始化布局---注解框架
		WindowManager manager = getActivity().getWindowManager();
		mScreenWidth = manager.getDefaultDisplay().getWidth();
		// For example, a 1080-pixel-wide screen gives 1080 / 16 = 67 by integer division.
		mItemWidth = mScreenWidth / 16;// 一个Item宽度为屏幕的1/16
		loading=new Loadding(getActivity());
		initView(view);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume triggers a full reload, which rebuilds the tabs and pages from scratch.
		getLabData();// 加载数据
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// With hide/show fragment switching, onResume does not run again, so the categories are
		// also reloaded here when the fragment becomes visible.
		if(!hidden){
			getLabData();// 加载数据
		}
	}
	/**
	 * Base id for the tab radios: tab i gets 1000+i, so a checked id of 1002 means page 2, and
	 * page 2 is found again at id 1002.
	 */
	private int _id=1000;
	/**
	 * 初始化显示界面
	 */
	private void initView(View view) {
		mColumnHorizontalScrollView = view.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = view.findViewById(R.id.mRadioGroup_content);
		rl_column = view.findViewById(R.id.rl_column);
		mViewPager = view.findViewById(R.id.mViewPager);
		shade_left = view.findViewById(R.id.shade_left);
		shade_right = view.findViewById(R.id.shade_right);
		mImageView = view.findViewById(R.id.img1);
		down = view.findViewById(R.id.ic_down);
		// Created once; later loads only change the contents of fragments and call
		// notifyDataSetChanged.
		mAdapter = new NewsFragmentPagerAdapter2(
				getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		tv=view.findViewById(R.id.ic_connect);

	}

	OnClickListener createLectureListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			pop.dismiss();
			DataUtil dataStoreUtil = new DataUtil(getActivity());
			// An empty stored user is treated as not logged in.
			if (dataStoreUtil.getUser().equals("")) {
				ToastUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				Intent intent = new Intent(getActivity(), CreateLectureActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * 按钮点击事件
	 * 
	 * @param view
	 */
	@Event(value = { R.id.tv_searcontent, R.id.ic_connect }, type = android.view.View.OnClickListener.class)
	private void onButtonClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.tv_searcontent:
			intent = new Intent(getActivity(), MySearchActivity.class);
			startActivity(intent);
			break;
		case R.id.ic_connect:
			pop = new TopMiddlePopup(getContext(), createLectureListener, "我的讲座");
			pop.show(tv);
			break;
		
		}
	}



	/**
	 * 初始化fragment
	 */
	private void initFragment() {

		// Old pages are dropped before the list is refilled with new fragments for the current
		// titleList.
		mViewPager.removeAllViews();
		this.fragments.clear();
		int count = titleList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			// Page 0 gets the empty id of the "全部" entry; the other pages get the server's dicid.
			data.putString("handId", titleList.get(i).get("id"));
			PageLectureFragment newfragment = new PageLectureFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}
		
		mAdapter.notifyDataSetChanged();
		// Installed again on every rebuild, replacing the previous listener.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/***
	 * 动态添加title
	 */
	private void getLabData() {
		loading.show("加载中");
		// Jumps back to the first page before the new categories arrive.
		mViewPager.setCurrentItem(0);
		RequestParams params=new RequestParams(CommenUrl.getLectureLab());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object=new JSONObject(result);
					int code=object.getInt("code");
					// Only code 1 counts as success; otherwise the server's message is shown and
					// the current tabs and pages stay as they were.
					if(code==1){
						JSONArray array=object.getJSONArray("data");
						titleList.clear();
						// The "全部" entry is inserted first, so three categories from the server
						// give four tabs, with "全部" at index 0.
						Map<String, String> all=new HashMap<String, String>();
							all.put("id","");
							all.put("title", "全部");
							titleList.add(all);
						for(int i=0;i<array.length();i++){
							Log.e("dicname",array.getJSONObject(i).getString("dicname"));
							Log.e("dicid",array.getJSONObject(i).getString("dicid"));
							Map<String, String> map=new HashMap<String, String>();
							map.put("id",array.getJSONObject(i).getString("dicid"));
							map.put("title", array.getJSONObject(i).getString("dicname"));
							titleList.add(map);
						}
						// The tabs are built first, so the radios with ids _id+position exist
						// before the pager listener searches for them.
						initGroup();// 初始化选中栏目
						initFragment();// 初始化fragment
					}else{
						Toast.makeText(getActivity(),object.getString("message"),Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// onFinished closes the loading dialog as well, so close is called twice on an
				// error.
				loading.close();
				Toast.makeText(getActivity(),"服务器连接失败，请检查网络!!",Toast.LENGTH_LONG).show();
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
	 * 初始化选中的栏目
	 */
	private void initGroup() {
		// Sized to titleList and filled in the loop below, so it always matches the tabs.
		titles=new String[titleList.size()];
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap, using the titles array as it is at that
				// moment.
				pw=new DownPopupWindow(getContext(),getActivity(),listener);
				pw.showPopWindow(titles,down);
			}
		});
		mRadioGroup_content.removeAllViews();

		// A fresh RadioGroup replaces the previous one on every load, so listeners and checked
		// state from old tabs are discarded.
		myRadioGroup = new RadioGroup(getActivity());
		ViewGroup.LayoutParams layoutParameter = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		myRadioGroup.setLayoutParams(layoutParameter);
		myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		mRadioGroup_content.addView(myRadioGroup);
		/***
		 * 设置页标Rg
		 */
		for (int i = 0; i < titleList.size(); i++) {
			titles[i]=titleList.get(i).get("title");
			Map<String, String> map = titleList.get(i);
			RadioButton radio = new RadioButton(getActivity());
			radio.setButtonDrawable(android.R.color.transparent);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT,17);
			radio.setLayoutParams(params);
			radio.setGravity(Gravity.CENTER);
			radio.setPadding(20, 15,20, 15);
			// The id encodes the tab index; the group listener and onPageSelected both rely on
			// this.
			radio.setId(_id+i);
			radio.setText(""+map.get("title"));
			// Each tab's own listener colours it red when checked and black when unchecked.
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						buttonView.setTextColor(Color.parseColor("#ffcc0000"));
					}else{
						buttonView.setTextColor(Color.parseColor("#000000"));
					}
				}
			});
			// The tag holds this tab's full category map.
			radio.setTag(map);// 用Tag存放这个title的全部信息！
			if (i == 0) {
				// The group listener is attached only after this loop, so checking tab 0 here
				// recolours its text without sliding the underline or changing the page.
				radio.setChecked(true);
				/**
				 * 设置下划线
				 */
				int itemWidth=(int) radio.getPaint().measureText(""+map.get("title"));
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(
						itemWidth+radio.getPaddingLeft() + radio.getPaddingRight()-10, 4));
			}
			myRadioGroup.addView(radio);
		}
		/**
		 * 选取title
		 */
		myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = view.findViewById(radioButtonId);
				AnimationSet animationSet = new AnimationSet(true);
				// The underline slides from the previous tab's left edge to the new one over 300
				// ms, and fillAfter keeps it at the end position.
				TranslateAnimation translateAnimation = new TranslateAnimation(
                        mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
				animationSet.addAnimation(translateAnimation);
				animationSet.setFillBefore(true);
				animationSet.setFillAfter(true);
				animationSet.setDuration(300L);
				mImageView.startAnimation(animationSet);
				// Converts the radio id back to a page index, for example 1003 - 1000 = page 3.
				mViewPager.setCurrentItem(radioButtonId-_id);
				mCurrentCheckedRadioLeft = rb.getLeft();
				// Scrolls so that the checked tab sits the rdo2 dimension in from the left edge of
				// the strip.
				mColumnHorizontalScrollView.smoothScrollTo(
                        (int) mCurrentCheckedRadioLeft
								- (int) getResources().getDimension(R.dimen.rdo2), 0);
				// After the first move, the underline takes the full width of the checked radio,
				// padding included.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb
						.getRight() - rb.getLeft(), 4));
			}
		});
	}
	private DownPopupWindow pw;
	private TagFlowLayout.OnSelectListener listener=new TagFlowLayout.OnSelectListener() {
		@Override
		public void onSelected(Set<Integer> selectPosSet) {
			pw.dismiss();
			// Takes the first selected index from the set, which is the tab position in titles and
			// so the pager page.
			int position= (Integer) selectPosSet.toArray()[0];//获取下标
			mViewPager.setCurrentItem(position);
		}
	};

	/**
	 * ViewPager滑动时事件
	 */
	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		

		@Override
		public void onPageSelected(int position) {
			// Clicking the radio for the selected page checks it, which runs the group listener to
			// move the underline and scroll the tab strip.
			RadioButton radioButton = view.findViewById(_id+position);
			radioButton.performClick();

		}
	}
}
