/*
 * Shows the signed-in user's points balance and two tabs that switch between AccountGetFragment
 * and AccountCostFragment in the R.id.content container. onCreate injects views through xUtils,
 * then initView starts an asynchronous GET for the balance and shows tab 0. The balance request
 * and tab switching run independently: the callback only updates mTvAccount. setTabSelection is
 * the single path for changing tabs, used by clicks, the default setup and state restore, and it
 * keeps the tab index in position so onSaveInstanceState can store it.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的积分
 */
public class MyAccountActivity extends Activity {
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tvAccount)
	TextView mTvAccount;
	@ViewInject(R.id.tvGet)
	TextView mTvGet;
	@ViewInject(R.id.tvCost)
	TextView mTvCost;
	@ViewInject(R.id.viewGet)
	View mViewGet;
	@ViewInject(R.id.viewCost)
	View mViewCost;
	@ViewInject(R.id.rlGet)
	RelativeLayout mRlGet;
	@ViewInject(R.id.rlCost)
	RelativeLayout mRlCost;

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	/**
	 * Starts as "0", so the balance text shows 0 when a successful response has no "account" key.
	 */
	private String mAccount = "0";

	/**
	 * Index of the selected tab, 0 or 1, saved under the key "position".
	 */
	private int position = 0;

	private FragmentManager fragmentManager;
	/**
	 * Each fragment stays null until its tab is first chosen, then is kept and toggled with hide
	 * and show.
	 */
	private AccountGetFragment mAccountGet;
	private AccountCostFragment mAccountCost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		x.view().inject(this);
		initView();
	}

	private void initView() {
		mtitleTextView.setText("我的积分");
		getData();
		setDefaultFragment();
	}

	/**
	 * Sends the user id from DataUtil as the "id" parameter; a code of 1 means success, any other
	 * code shows the server's "message", and a JSON parse error is only printed, leaving the
	 * balance text unchanged.
	 */
	private void getData() {
		RequestParams params = new RequestParams(CommenUrl.getUserInfo());
		Log.e("url", CommenUrl.getUserInfo());
		DataUtil dataUtil = new DataUtil(getApplicationContext());
		String user_id = dataUtil.getUser();
		params.addBodyParameter("id", user_id);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
				Log.e("error", ex.toString());
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.i("userdata", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.has("account")) {
							mAccount = data.getString("account");
						}
						mTvAccount.setText("积分余额: " + mAccount);
					} else {
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * fragmentManager must be set before setTabSelection, which begins its transaction with it.
	 */
	private void setDefaultFragment() {
		fragmentManager = getFragmentManager();
		setTabSelection(position);
	}

	/**
	 * Resets both tab styles, hides every fragment already added, then highlights the chosen tab
	 * and adds or shows its fragment; for example, choosing tab 1 the first time creates and adds
	 * the fragment, and choosing 0 later hides it and shows the existing one. An index other than
	 * 0 or 1 leaves both tabs unstyled and all fragments hidden.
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
			mTvGet.setTextColor(getResources().getColor(R.color.bg_title));
			mViewGet.setVisibility(View.VISIBLE);
			if (mAccountGet == null) {
				mAccountGet = new AccountGetFragment();
				// Added only on first selection, so the container never holds two instances of the
				// same fragment.
				transaction.add(R.id.content, mAccountGet);
			} else {
				transaction.show(mAccountGet);
			}
			break;
		case 1:
			mTvCost.setTextColor(getResources().getColor(R.color.bg_title));
			mViewCost.setVisibility(View.VISIBLE);
			if (mAccountCost == null) {
				mAccountCost = new AccountCostFragment();
				transaction.add(R.id.content, mAccountCost);
			} else {
				transaction.show(mAccountCost);
			}
			break;

		default:
			break;
		}
		// This commit is still allowed after the activity state has been saved, at the cost that
		// the change may be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mAccountGet != null) {
			transaction.hide(mAccountGet);
		}
		if (mAccountCost != null) {
			transaction.hide(mAccountCost);
		}
	}

	private void clearSelection() {
		mTvGet.setTextColor(getResources().getColor(R.color.tabBlack));
		mTvCost.setTextColor(getResources().getColor(R.color.tabBlack));
		mViewGet.setVisibility(View.GONE);
		mViewCost.setVisibility(View.GONE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) { // 恢复当前Fragment的位置
		// Reapplies the stored tab so the highlight and fragment visibility match the tab the user
		// last selected.
		position = savedInstanceState.getInt("position");
		setTabSelection(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", position);
	}

	/**
	 * xUtils binds this handler to the three views; back closes the screen and each row selects
	 * its tab.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.iv_back, R.id.rlGet, R.id.rlCost })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.rlGet:
			setTabSelection(0);
			break;
		case R.id.rlCost:
			setTabSelection(1);
			break;

		default:
			break;
		}
	}

}
