/*
 * Shows one channel's header and two tab pages, and lets the user subscribe to the channel.
 * onCreate reads the channel id from the intent and calls getData. Its reply fills the header
 * views, records the owner id and subscription state, and then shows the current tab's fragment.
 * Two title TextViews switch between lazily created fragments that share one LectureInfo carrying
 * the channel id, while a cursor image slides under the selected title. Tab taps are ignored until
 * a detail reply with code 1 sets canDisplay, and subscribing needs the owner id from that same
 * reply.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.ui.MySearchActivity;
import com.priralix.wt.untils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.bean.ProductInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.ChannelFragment01;
import com.zenvoria.bjdkj.fragment.ChannelFragment02;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.ToastUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 频道
 * 
 */
public class ChannelActivity extends Activity implements AutoListView.OnLoadListener,
		AutoListView.OnRefreshListener {

	ImageView mPhoto;
	TextView mChannelId;
	TextView mChannelLabel;
	TextView mChannelDetail;
	TextView mChannelname;
	TextView mSub;

	TextView mrzTextView;


	private List<ProductInfo> infos = new ArrayList<ProductInfo>();
	/**
	 * Holds the channel id set in onCreate; both fragments are built from this one object.
	 */
	private LectureInfo info = new LectureInfo();
	

	int page = 1; // 当前页码
	
	private ChannelFragment01 mFragment01;
	private ChannelFragment02 mFragment02;

	private FragmentManager fragmentManager;
	private Animation animation;
	ImageView mcursorView;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	/**
	 * Set true only after a detail reply with code 1; until then MyOnClickListener drops title
	 * taps.
	 */
	private boolean canDisplay = false;
	TextView text1, text2;
	private List<TextView> mTitles;
	
	/**
	 * Tab index saved and restored across recreation, and shown by getData once the detail reply
	 * arrives.
	 */
	private int position = 0;
	/**
	 * Whether the current user is subscribed; set from the detail reply and changed by
	 * subscription reply codes.
	 */
	boolean isSub;
	/**
	 * Channel owner's user id from the detail reply, compared with the logged-in user and sent as
	 * subUserId.
	 */
	String mid;
	/**
	 * Channel id from the detail reply, sent as subId.
	 */
	String id;
	/**
	 * Channel id read from the intent extra named "mid", not from the mid field; sent as cid and
	 * stored in info.
	 */
	String cid;

	/**
	 * The order matters here. initData must come first because it reads cid and creates loadding.
	 * initTitle must come before InitImageView, which divides by mTitles.size().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityControl.addActivity(this);
		setContentView(R.layout.activity_channel_detail);
		fragmentManager = getFragmentManager();
		x.view().inject(this);
		initData();
		info.setCid(cid);
		loadding.show("正在获取数据");
		// Header and tab views are looked up by id rather than injected, and getData's callback
		// writes into them.
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		mSub = findViewById(R.id.tv_subscribe);
		mChannelname = findViewById(R.id.tv_name);
		mcursorView = findViewById(R.id.cursor);
		mrzTextView = findViewById(R.id.tv_rztxt);
		mPhoto = findViewById(R.id.iv_daka_photo);
		mChannelId = findViewById(R.id.tv_daka_id);
		mChannelLabel = findViewById(R.id.tv_label);
		mChannelDetail = findViewById(R.id.tv_daka_detail);
		// State 2 marks the first load, the only state whose error and finish callbacks close the
		// loading dialog shown above.
		getData(2);
		initTitle();
		InitImageView();
	}

	Loadding loadding;
	/**
	 * 初始化下划线
	 */
	private void InitImageView() {

		// bmpW is the natural width of nav_bg, used to center the cursor image inside its slot.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.nav_bg).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 设置滚动条的宽度为屏幕宽度除以标题数
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mcursorView
				.getLayoutParams();
		// Example: a 1080 px screen with a 200 px nav_bg gives a 540 px cursor slot and an offset
		// of (540 - 200) / 2 = 170, so the image starts centered under the first title. One tab
		// step, offset * 2 + bmpW, is then 540.
		lParams.width = screenW / mTitles.size();
		mcursorView.setLayoutParams(lParams);

		offset = (screenW / mTitles.size() - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mcursorView.setImageMatrix(matrix);// 设置初始动画
		text1.setTextColor(Color.parseColor("#ffF75A46"));

		// The subscribe listener checks login, then loaded data, then ownership, and only then
		// sends a request.
		mSub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataUtil dataStoreUtil = new DataUtil(
						ChannelActivity.this);
				// An empty user string means not logged in; the user is sent to LoginActivity and
				// no request is made.
				if (dataStoreUtil.getUser().equals("")) { // 判断登录
					ToastUtil.showToast(ChannelActivity.this, "请先登陆");
					Intent intent = new Intent(ChannelActivity.this,
							LoginActivity.class);
					startActivity(intent);

				} else if (mid == null) { // mid stays null until the channel detail has come back
					ToastUtils.showShort(ChannelActivity.this, "数据异常，请稍后再试！");
				} else if(mid.equals(new DataUtil(ChannelActivity.this).getUser())){
					ToastUtils.showShort(ChannelActivity.this,"无法订阅自己的频道!");
				}else {

					// id and mid are assigned together in getData's loop, so passing the null
					// check above means id is set too.
					RequestParams params = new RequestParams(
							CommenUrl.getSub());
					params.addBodyParameter("mid", new DataUtil(
							ChannelActivity.this).getUser());
					params.addBodyParameter("subId", id+"");
					params.addBodyParameter("subType", "2");
					// isSubscribe reports the state the client currently holds: 1 when isSub is
					// true, 0 otherwise.
					if (isSub) {
						params.addBodyParameter("isSubscribe", "1");
					} else {
						params.addBodyParameter("isSubscribe", "0");
					}
					params.addBodyParameter("subUserId", mid);
					x.http().post(params, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Toast.makeText(ChannelActivity.this,
									"提交数据失败，请检查网络后重试", Toast.LENGTH_LONG)
									.show();

						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								// The reply code, not the request, decides the new state. Code 1
								// marks subscribed and 2 unsubscribed; any other code leaves the
								// button text and isSub unchanged.
								if (code == 1) {
									mSub.setText("已订阅");
									Toast.makeText(ChannelActivity.this,
											jsonObject.getString("message"),
											Toast.LENGTH_LONG).show();
									isSub = true;
								} else if (code == 2) {
									mSub.setText("订阅");
									Toast.makeText(ChannelActivity.this,
											jsonObject.getString("message"),
											Toast.LENGTH_LONG).show();
									isSub = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			}

			}
		});
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mTitles = new ArrayList<TextView>();
		mTitles.add(text1);
		mTitles.add(text2);
		text1.setOnClickListener(new MyOnClickListener(0));
		text2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 点击标题时，设置选中效果。
	 * 
	 * @param index
	 */
	private void onTitleSelected(final int index) {

		// Fragments switch first, and the cursor animation below is chosen from the old currIndex
		// before it is overwritten.
		setTabSelection(index);
		switch (index) {
		case 0:
			if (currIndex == 1) {
				// Positions are measured in tab steps of offset * 2 + bmpW, 540 px in the 1080 px
				// example, so moving from tab 1 back to tab 0 animates from 540 to 0.
				animation = new TranslateAnimation(offset * 2 + bmpW, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 4 + bmpW * 2, 0, 0, 0);
			} else if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 2 + bmpW, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 2 + bmpW, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 4 + bmpW * 2,
						offset * 2 + bmpW, 0, 0);
			}
			break;
		}
		currIndex = index;
		for (int i = 0; i < mTitles.size(); i++) {
			if (i == index) {
				mTitles.get(i).setTextColor(Color.parseColor("#ffF75A46"));
			} else {
				mTitles.get(i).setTextColor(Color.parseColor("#aa000000"));
			}
		}
		animation.setDuration(300);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		mcursorView.startAnimation(animation);
	}

	/**
	 * 标题监听事件
	 */
	class MyOnClickListener implements View.OnClickListener {
		/**
		 * Fixed tab index for this listener: 0 for text1, 1 for text2.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (canDisplay) {
				onTitleSelected(index);
			}
		}
	}

	/**
	 * Hides any fragment already added, then adds the chosen one on first use or shows it again.
	 * Each fragment is therefore created at most once per activity instance and kept in
	 * R.id.content.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mFragment01 == null) {
				mFragment01 = new ChannelFragment01().newInstance(info);
				transaction.add(R.id.content, mFragment01);
			} else {
				transaction.show(mFragment01);
			}
			break;
		case 1:
			if (mFragment02 == null) {
				mFragment02 = new ChannelFragment02().newInstance(info);
				transaction.add(R.id.content, mFragment02);
			} else {
				transaction.show(mFragment02);
			}
			break;
		}
		// commitAllowingStateLoss lets this run from a network callback even after the activity
		// state has been saved, where commit would throw IllegalStateException.
		transaction.commitAllowingStateLoss();
	}
	/*
	 * 隐藏fragments里面的内容
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mFragment01 != null) {
			transaction.hide(mFragment01);
		}
		if (mFragment02 != null) {
			transaction.hide(mFragment02);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Selects the saved tab before the detail reply arrives.
		position = savedInstanceState.getInt("position");
		setTabSelection(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores only the tab index, under "position".
		outState.putInt("position", position);
	}
	private void initData() {
		cid=getIntent().getStringExtra("mid");
		Log.e("channelacitvity_cid", cid);
		loadding = new Loadding(this);
	}

	private void getData(final int state) {
		// mState is shared by every request, so if requests overlap, all their callbacks see the
		// state of the latest getData call.
		mState = state;
		RequestParams params = new RequestParams(CommenUrl.getChannelDetil());
		params.addBodyParameter("cid", cid);
		DataUtil dataStoreUtil = new DataUtil(
				this);
		// A guest request sends a fixed uid of "66" instead of an empty user id.
		if (dataStoreUtil.getUser().equals("")) {
			params.addBodyParameter("uid", "66");
		} else {
			params.addBodyParameter("uid", new DataUtil(this)
					.getUser());
		}
		
		params.addBodyParameter("paging", "" + page);
		params.addBodyParameter("type", "1");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(getApplicationContext(), "服务器连接失败，请检查网络");
				// Only the first load (state 2) closes the dialog here; onSuccess closes it for
				// every state.
				if (mState == 2) {
					loadding.close();
				}
			}

			@Override
			public void onFinished() {
				if (mState == 2) {
					loadding.close();
				}
			}

			@Override
			public void onSuccess(String result) {
				JSONObject object;
				List<ProductInfo> infos = new ArrayList<ProductInfo>();
				try {
					
					object = new JSONObject(result);
					int code = object.getInt("code");
					if (code==1) {
						JSONArray array = object.getJSONArray("data");
						// Every element overwrites id, mid and the header views, so with several
						// entries the last one wins. An empty array leaves them unset but still
						// sets canDisplay.
						for (int i = 0; i < array.length(); i++) {
							JSONObject channel = array.getJSONObject(i);
							id = channel.getInt("id")+"";
							mid = channel.getString("mid");
							mChannelId.setText(cid);
							mChannelLabel.setText("类型:"+ channel.getString("labelName"));
							mChannelname.setText(channel.getString("name"));
							mrzTextView.setText(channel.getString("typeName"));
							mChannelDetail
									.setText("详细介绍："+channel.getString("description"));
							// Only the presence of cIsSubscribe is tested, not its value, and
							// isSub is never cleared here.
							if(channel.has("cIsSubscribe")){
								isSub = true;
								mSub.setText("已订阅");
								
								
							}
							if (channel.has("logo")) {
								String imageUrl = channel.getString("logo");
							

								// The logo is cached in memory and on disk and drawn with rounded
								// corners of radius 20.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showStubImage(R.drawable.abc_ceshi1) // 设置图片下载期间显示的图片
										.showImageForEmptyUri(R.drawable.abc_ceshi1) // 设置图片Uri为空或是错误的时候显示的图片
										.showImageOnFail(R.drawable.abc_ceshi1) // 设置图片加载或解码过程中发生错误显示的图片
										.cacheInMemory(true)
										.cacheOnDisc(true)
										.displayer(new RoundedBitmapDisplayer(20))
										.build();
								// 相对路径补全为完整地址
								if (!imageUrl.startsWith("http")) {
									imageUrl = "http://www.channel-host.example"
											+ imageUrl;
								}
								ImageLoader.getInstance().displayImage(imageUrl,
										mPhoto);
							}
						}

						canDisplay = true;
					
					}else{
						ToastUtils.showShort(getApplicationContext(), object.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every reply, including error codes and bad JSON, so the current tab's
				// fragment is shown and the dialog closed even when the header stays empty.
				setTabSelection(position);
				loadding.close();
				}
		});
	}

	@Event(value = { R.id.iv_back, R.id.tv_searcontent })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ChannelActivity.this.finish();
			break;

		case R.id.tv_searcontent:
			Intent intent = new Intent(ChannelActivity.this,
					MySearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}



	@Override
	public void onLoad() {
		// Loads with the current page and state 1; this path does not show the loading dialog.
		getData(1);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from page 1 with state 0.
		page = 1;
		getData(0);
	}

	/**
	 * Records which caller started the latest getData: 2 from onCreate, 1 from onLoad, 0 from
	 * onRefresh.
	 */
	int mState;
	@Override
	public void onBackPressed() {
		ChannelActivity.this.finish();
	}
}
