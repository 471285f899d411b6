/*
 * Shows a screen titled "我报名的讲座" with two tabs that switch between MyApplyFragment01 and
 * MyApplyFragment02 in R.id.content. The fragments are created lazily on first selection and are
 * then hidden or shown, never added again. The tab index lives in position, which
 * onSaveInstanceState stores and onRestoreInstanceState reapplies. Tab styling is inverted on
 * selection: unselected tabs have a bg_title background, white text and a visible item view, while
 * the selected tab has a white background, bg_title text and that view hidden.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.zenvoria.bjdkj.fragment.MyApplyFragment01;
import com.zenvoria.bjdkj.fragment.MyApplyFragment02;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyApplyActivity extends Activity {
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.rlItem01)
	RelativeLayout rlItem01;
	@ViewInject(R.id.rlItem02)
	RelativeLayout rlItem02;
	@ViewInject(R.id.tvItem01)
	TextView tvItem01;
	@ViewInject(R.id.tvItem02)
	TextView tvItem02;
	@ViewInject(R.id.viewItem01)
	View viewItem01;
	@ViewInject(R.id.viewItem02)
	View viewItem02;
	
	/**
	 * Selected tab index, 0 or 1, shared by clicks, the default setup and state restore.
	 */
	private int position = 0;

	private FragmentManager fragmentManager;

	/**
	 * Null until the matching tab is first selected.
	 */
	private MyApplyFragment01 mFragment01;
	private MyApplyFragment02 mFragment02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_apply);
		x.view().inject(this);
		initView();
	}

	private void initView() {
		mtitleTextView.setText("我报名的讲座");
		setDefaultFragment();
	}

	private void setDefaultFragment() {
		fragmentManager = getFragmentManager();
		setTabSelection(position);
	}

	/**
	 * clearSelection runs first so the previously selected tab returns to the unselected style
	 * before the new one is styled; then every added fragment is hidden and only the chosen one is
	 * added or shown. Any index other than 0 or 1 commits with no fragment visible.
	 */
	private void setTabSelection(int index) {
		position = index;
		clearSelection();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// 隐藏所有Fragment
		hideFragments(transaction);
		switch (index) {
		case 0:
			tvItem01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_title));
			// Hiding this view is the reverse of clearSelection, which makes both item views
			// visible.
			viewItem01.setVisibility(View.GONE);
			rlItem01.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
			
			if (mFragment01 == null) {
				mFragment01 = new MyApplyFragment01();
				// The first selection adds the fragment; later selections take the show branch.
				transaction.add(R.id.content, mFragment01);
			} else {
				transaction.show(mFragment01);
			}
			break;
		case 1:
			tvItem02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_title));
			viewItem02.setVisibility(View.GONE);
			rlItem02.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
			
			if (mFragment02 == null) {
				mFragment02 = new MyApplyFragment02();
				transaction.add(R.id.content, mFragment02);
			} else {
				transaction.show(mFragment02);
			}
			break;

		default:
			break;
		}
		// Allowed even after state has been saved, though the change may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mFragment01 != null) {
			transaction.hide(mFragment01);
		}
		if (mFragment02 != null) {
			transaction.hide(mFragment02);
		}
	}

	/**
	 * Puts both tabs into the unselected style; the switch in setTabSelection then overrides it
	 * for one tab.
	 */
	private void clearSelection() {
		rlItem01.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_title));
		rlItem02.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_title));
		tvItem01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		tvItem02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		viewItem01.setVisibility(View.VISIBLE);
		viewItem02.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) { // 恢复当前Fragment的位置
		// Restores the index saved by onSaveInstanceState and restyles the tabs to match.
		position = savedInstanceState.getInt("position");
		setTabSelection(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", position);
	}

	/**
	 * Back finishes the activity; each row selects its tab through setTabSelection.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.iv_back, R.id.rlItem01, R.id.rlItem02 })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.rlItem01:
			setTabSelection(0);
			break;
		case R.id.rlItem02:
			setTabSelection(1);
			break;
		
		default:
			break;
		}
	}
}
