/*
 * Shows the result of a WeChat payment and reports whether the order went through. onCreate
 * injects the views, creates the WeChat API and hands it the launching intent, and onNewIntent
 * does the same for later intents; the SDK answers through onResp. For pay responses, onResp posts
 * the trade number to one of two order-query endpoints chosen by DataUtil.getPayFrom. The server's
 * code then picks the success or error frame, and on success a live id other than "0" triggers
 * addLive. The button handler uses the same pay-from value to decide which earlier screens to
 * close.
 */
package com.evbenex.tp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.AdvanceProductActivity;
import com.evbenex.tp.R;
import com.priralix.wt.mysweetdialog.OptAnimationLoader;
import com.priralix.wt.mysweetdialog.ProgressHelper;
import com.priralix.wt.mysweetdialog.ProgressWheel;
import com.priralix.wt.mysweetdialog.SuccessTickView;
import com.priralix.wt.ui.MyAccountActivity;
import com.priralix.wt.ui.PayforActivity;
import com.priralix.wt.untils.ToastUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WXPayEntryActivity extends Activity  implements IWXAPIEventHandler {
	
	/**
	 * Created in onCreate and reused by onNewIntent, so a new intent is only handled after
	 * onCreate has run.
	 */
	private IWXAPI api;

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_dis)
	TextView mTvDis;
	@ViewInject(R.id.tv_price)
	TextView mTvPrice;
	@ViewInject(R.id.btnAchieve)
	Button btnAchieve;

	/**
	 * These views and animations are looked up in onCreate. restore hides all three frames before
	 * onSuccess shows the one that matches the result.
	 */
	private FrameLayout mSuccessFrame;
	private FrameLayout mLoadingFrame;
	private FrameLayout mErrorFrame;
	private SuccessTickView mSuccessTick;
	private View mSuccessLeftMask;
	private View mSuccessRightMask;
	private Animation mSuccessBowAnim;
	private ProgressWheel mProgressWheel;
	private ProgressHelper mProgressHelper;
	private AnimationSet mSuccessLayoutAnimSet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		// Injection must come before handleIntent, because onResp writes to the injected mTvPrice.
		x.view().inject(this);

		mtitleTextView.setText("购买通知");
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
		// 成功动画
		mSuccessFrame = findViewById(R.id.success_frame);
		mLoadingFrame = findViewById(R.id.loading_frame);
		mErrorFrame = findViewById(R.id.error_frame);
		mSuccessTick = mSuccessFrame.findViewById(R.id.success_tick);
		mSuccessLeftMask = mSuccessFrame.findViewById(R.id.mask_left);
		mSuccessRightMask = mSuccessFrame.findViewById(R.id.mask_right);
		mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(getApplicationContext(),
				R.anim.success_mask_layout);
		mSuccessBowAnim = OptAnimationLoader.loadAnimation(getApplicationContext(), R.anim.success_bow_roate);

		// get(1) needs the loaded set to hold at least two animations, one for each mask.
		mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
		mSuccessRightMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(1));

		mProgressHelper = new ProgressHelper(getApplicationContext());
		mProgressWheel = findViewById(R.id.progressWheel);
		mProgressHelper.setProgressWheel(mProgressWheel);

		// Stays at LOADING until the order query answers with a code.
		mTvDis.setText("LOADING");

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest payment intent before that intent is
		// passed to the SDK.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored; this screen only reacts to responses.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other command type are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			mTvPrice.setText("金额：" + new DataUtil(getApplicationContext()).getPrice() + "元");
			RequestParams params = null;
			// Pay-from 1 queries the order endpoint and 2 the point-order endpoint; any other
			// value leaves params null.
			switch (new DataUtil(getApplicationContext()).getPayFrom()) {
				case 1:
					params = new RequestParams(CommenUrl.getQueryOrder());
					break;
				case 2:
					params = new RequestParams(CommenUrl.getQueryOrderPoint());
					break;
				default:
					break;
			}
			// The trade number comes from DataUtil.getWxId.
			params.addBodyParameter("out_trade_no", new DataUtil(getApplicationContext()).getWxId());
			x.http().post(params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							Log.i("result", result);
							try {
								// Only code 1 counts as success, and any other code, for example
								// 0, shows the error frame. A reply without an integer code throws
								// JSONException, which is only printed, so the screen stays on
								// LOADING.
								int code = new JSONObject(result).getInt("code");

								switch (code) {
									case 1:
										// Clearing every frame first ensures only the success
										// frame is visible afterwards.
										restore();
										btnAchieve.setVisibility(View.VISIBLE);

										mSuccessFrame.setVisibility(View.VISIBLE);

										mSuccessLeftMask
												.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
										mSuccessRightMask
												.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(1));

										mSuccessTick.startTickAnim();
										// startAnimation replaces the mask animation started just
										// above, so the right mask ends on the bow rotation while
										// the tick animates.
										mSuccessRightMask.startAnimation(mSuccessBowAnim);

										mTvDis.setText("购买成功!");
										
										//如果列表传来直播id
										if (!new DataUtil(getApplicationContext()).getHandLid().equals("0")) {
											// addLive sends a separate request, and its result
											// does not change this screen.
											addLive(new DataUtil(getApplicationContext()).getHandLid());
										}
										break;
									default:
										restore();
										mErrorFrame.setVisibility(View.VISIBLE);
										mTvDis.setText("购买失败!");
										break;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							// On a network error the screen keeps its LOADING text and only a
							// toast is shown.
							ToastUtils.showShort(getApplicationContext(), "服务器异常，请稍后再试2");
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
						}
					});
		}
	}

	/**
	 * xUtils binds this handler to the back and achieve views during inject in onCreate.
	 */
	@Event(value = { R.id.iv_back , R.id.btnAchieve }, type = View.OnClickListener.class)
	private void onButtonClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btnAchieve:
				// Pay-from 1 finishes the PayforActivity held in a static field. Pay-from 2 opens
				// MyAccountActivity and finishes AdvanceProductActivity. This screen finishes in
				// every case.
				switch (new DataUtil(getApplicationContext()).getPayFrom()) {
				case 1:
					PayforActivity.activity.finish();
					break;
				case 2:
					startActivity(new Intent(getApplicationContext(), MyAccountActivity.class));
					AdvanceProductActivity.activity.finish();
					break;
				default:
					break;
				}
				finish();
				break;
		}
	}

	/**
	 * Hides all three frames and stops the tick and mask animations, so each result starts from a
	 * blank screen.
	 */
	private void restore() {
		mSuccessFrame.setVisibility(View.GONE);
		mLoadingFrame.setVisibility(View.GONE);
		mErrorFrame.setVisibility(View.GONE);
		mSuccessTick.clearAnimation();
		mSuccessLeftMask.clearAnimation();
		mSuccessRightMask.clearAnimation();
	}
	
	/**
	 * Sends a GET with the live id and the user id from DataUtil to the setLectureYy endpoint. The
	 * reply code is parsed but not used, parse failures are only printed, and errors are ignored.
	 */
	private void addLive(String lid) {
		RequestParams params = new RequestParams(CommenUrl.setLectureYy());
		params.addBodyParameter("lid", lid);// 直播ID
		params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					new JSONObject(result).getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
