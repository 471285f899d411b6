package com.zenvoria.bjdkj.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages over the list it was given. The owner refills that same list and calls
 * notifyDataSetChanged(); every page then counts as changed, so the rebuilt pages replace the old
 * ones.
 */
public class NewsFragmentPagerAdapter2 extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;

	public NewsFragmentPagerAdapter2(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
