/*
 * Search screen with three tab titles over one content area, each tab backed by its own search
 * fragment. initView wires the titles, sizes and places the cursor image under them, then shows
 * the first fragment. Tapping a title goes through onTitleSelected, which swaps the visible
 * fragment via setTabSelection, slides the cursor from the old tab to the new one and recolours
 * the titles. currIndex tracks the selected tab and is saved and restored with the instance state.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.zenvoria.bjdkj.fragment.SearchFragment01;
import com.zenvoria.bjdkj.fragment.SearchFragment02;
import com.zenvoria.bjdkj.fragment.SearchFragment03;
import com.zenvoria.bjdkj.weight.ClearEditView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MySearchActivity extends Activity {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	
	@ViewInject(R.id.text1)
	private TextView mTitle1;
	@ViewInject(R.id.text2)
	private TextView mTitle2;
	@ViewInject(R.id.text3)
	private TextView mTitle3;
	private ImageView mcursorView;

	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private Animation animation;

	/**
	 * Titles in tab order; the list's size sets the cursor width and offset.
	 */
	private List<TextView> mTitles;

	private FragmentManager fragmentManager;
	private SearchFragment01  mFragment01;
	private SearchFragment02  mFragment02;
	private SearchFragment03  mFragment03;

	/**
	 * Tab shown first, and the value read back in onRestoreInstanceState.
	 */
	private int position = 0;
	
	@ViewInject(R.id.et_sear)
	private ClearEditView mSearchEditText;
	private String mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_search);

		x.view().inject(this);

		initView();

	}

	private void initView() {
		// initTitle must run first because InitImageView divides by mTitles.size().
		initTitle();

		InitImageView();
		setDefaultFragment();
	}
	
	/**
	 * Returns the trimmed search text and also keeps it in mSearch.
	 */
	public String getEditValue() {
		mSearch = mSearchEditText.getText().toString().trim();
		return mSearch;
	}

	private void initTitle() {
			mTitles = new ArrayList<TextView>();
			mTitles.add(mTitle1);
			mTitles.add(mTitle2);
			mTitles.add(mTitle3);
			
			mTitle1.setOnClickListener(new MyOnClickListener(0));
			mTitle2.setOnClickListener(new MyOnClickListener(1));
			mTitle3.setOnClickListener(new MyOnClickListener(2));


	}

	private void InitImageView() {
		mcursorView = findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.nav_bg).getWidth();// 获取图片宽度
		// 计算偏移量
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mcursorView.getLayoutParams();
		// The cursor is one tab wide: the screen width split by the number of titles.
		lParams.width = screenW / (mTitles.size());
		mcursorView.setLayoutParams(lParams);

		// offset centres the image within one tab, so one tab step is offset*2+bmpW. For example,
		// a screen 1080 wide and an image 200 wide give a tab width of 360 and an offset of 80,
		// putting the cursor at x 0, 360 and 720 for tabs 0, 1 and 2.
		offset = (screenW / (mTitles.size()) - bmpW) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mcursorView.setImageMatrix(matrix);// 设置动画初始位置
		mTitle1.setTextColor(Color.parseColor("#ffF75A46"));
	}

	private void onTitleSelected(int index) {
		setTabSelection(index);
		// Each branch builds a slide from the old tab's x to the new tab's x using that step; for
		// example, tab 0 to tab 2 moves from 0 to offset*4+bmpW*2.
		switch (index) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(offset * 2 + bmpW, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 4 + bmpW * 2, 0, 0, 0);
			}

			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 2 + bmpW, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 4 + bmpW * 2, offset * 2 + bmpW, 0, 0);
			}
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 4 + bmpW * 2, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(offset * 2 + bmpW, offset * 4 + bmpW * 2, 0, 0);
			}

			break;
		}
		// currIndex is updated only after the switch, because the switch still needs the old
		// value.
		currIndex = index;
		for(int i = 0 ;i<mTitles.size();i++) {
			if(i == index) {
				mTitles.get(i).setTextColor(Color.parseColor("#ffF75A46"));
			}else {
				mTitles.get(i).setTextColor(Color.parseColor("#aa000000"));
			}
		}

		// no animation exists yet when the already selected first tab is tapped
		if (animation == null) {
			return;
		}
		animation.setDuration(300);
		animation.setFillAfter(true);// true:图片停在动画结束位置
		mcursorView.startAnimation(animation);
	}

	/**
	 * 第一次启动时选中第0个tab
	 */
	private void setDefaultFragment() {
		// The manager must be set before setTabSelection, which begins its transaction on it.
		fragmentManager = getFragmentManager();
		setTabSelection(position);
	}

	/**
	 * Hides every fragment already created, then either adds the chosen one on first use or shows
	 * the existing one, so each tab's fragment is built once and then reused. An index outside 0
	 * to 2 leaves all of them hidden.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mFragment01 == null) {
				mFragment01 = new SearchFragment01();
				transaction.add(R.id.content, mFragment01);
			} else {
				transaction.show(mFragment01);
			}
			break;
		case 1:
			if (mFragment02 == null) {
				mFragment02 = new SearchFragment02();
				transaction.add(R.id.content, mFragment02);
			} else {
				transaction.show(mFragment02);
			}
			break;
		case 2:
			if (mFragment03 == null) {
				mFragment03 = new SearchFragment03();
				transaction.add(R.id.content, mFragment03);
			} else {
				transaction.show(mFragment03);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets the commit run even after the activity's state has been
		// saved.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mFragment01 != null) {
			transaction.hide(mFragment01);
		}
		if (mFragment02 != null) {
			transaction.hide(mFragment02);
		}
		if (mFragment03 != null) {
			transaction.hide(mFragment03);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the tab saved by onSaveInstanceState and selects it again, which moves both the
		// cursor and the visible fragment.
		position = savedInstanceState.getInt("position");
		onTitleSelected(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", currIndex);
	}
	
	@Event(value = { R.id.iv_back }, type = OnClickListener.class)
	private void onButtonClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}

	}

	/**
	 * Click listener tied to one fixed tab index, given at construction.
	 */
	class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			onTitleSelected(index);
		}
	};

}
