/*
 * Builds the home tab. It shows a banner pager that advances on a timer, a row of hot-channel
 * items, and one list whose adapter switches between three tabs: lectures, channels and people.
 * onCreateView injects the views and then runs the setup steps; the tab listeners and
 * pull-to-refresh route through getData, whose response callback refills the tab's list in place
 * and reattaches its adapter via initListView. lastPick records which tab's adapter is attached,
 * while currIndex records which title is highlighted and where the cursor sits; mType tells the
 * shared callback which tab a response belongs to.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.ui.MySearchActivity;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.MyListView;
import com.zenvoria.bjdkj.bean.ChannelInfo;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.bean.PersonInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ChannelAdapter;
import com.zenvoria.bjdkj.ctl.MyPagerAdapter;
import com.zenvoria.bjdkj.ctl.PersonAdapter;
import com.zenvoria.bjdkj.ui.ChannelActivity;
import com.zenvoria.bjdkj.ui.DakaDetilActivity;
import com.zenvoria.bjdkj.ui.HotChannelMoreActivity;
import com.zenvoria.bjdkj.ui.HotDakaMoreActivity;
import com.zenvoria.bjdkj.ui.HotLectureMoreActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.IndexItemView;
import com.zenvoria.bjdkj.weight.Loadding;
import com.zenvoria.bjdkj.weight.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements OnRefreshListener so that the swipe gesture on refreshLayout reaches onRefresh, which
 * reloads whichever tab is highlighted.
 */
public class IndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(R.id.ll_center)
	LinearLayout mCenter;
	@ViewInject(R.id.view_pager)
	private MyViewPager mPager;
	@ViewInject(R.id.lv_index)
	private MyListView mListView;

	@ViewInject(R.id.refreshLayout)
	private SwipeRefreshLayout refreshLayout;

	private Activity mActivity;
	private List<String> results = new ArrayList<String>();
	/**
	 * Each map holds the picUrl and content of one banner page; getViewPagerPics rebuilds it, and
	 * setDot and changeDotState size and index the dots from it.
	 */
	private List<HashMap<String, String>> viewPagerList = new ArrayList<HashMap<String, String>>();

	private LectureAdapter<LectureInfo> mLectureAdapter;
	private ChannelAdapter mChannelAdapter;
	private PersonAdapter mPersonAdapter;
	/**
	 * The three adapters are built over these same list objects, so the parsers clear and refill
	 * them in place rather than replacing them, and re-setting an adapter shows the new rows.
	 */
	private List<ChannelInfo> mChannelInfos;
	private List<LectureInfo> mLectureInfos;
	private List<PersonInfo> mPersonInfos;

	@ViewInject(R.id.tv_list_title)
	private TextView mListTitle;
	@ViewInject(R.id.text1)
	private TextView mTitle1;
	@ViewInject(R.id.text2)
	private TextView mTitle2;
	@ViewInject(R.id.text3)
	private TextView mTitle3;

	private List<TextView> mTitles;
	private ImageView mcursorView;
	private Animation animation;
	private int offset = 0;
	/**
	 * Width in pixels of the nav_bg bitmap; with offset it fixes every cursor position computed in
	 * onTitleSelected.
	 */
	private int bmpW;
	private int currIndex = 0;
	View view;
	Loadding loadding;
	/**
	 * Set by each getData call and read when a response arrives, so it holds the tab of the most
	 * recent request at that moment.
	 */
	int mType = 0;
	/**
	 * Tab whose adapter is currently attached; the item-click handler and the tab listener both
	 * compare against it.
	 */
	private int lastPick = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_index, container, false);
		// Injection must come first: initView and everything after it dereference the @ViewInject
		// fields, and the @Event click handler is also bound here.
		x.view().inject(this, view);
		mActivity = this.getActivity();
		initView();
		initData();
		initCenter();
		getViewPagerPics();
		// Runs after initView because it divides the screen width by the size of mTitles, which
		// initView fills.
		InitImageView();
		return view;
	}

	/**
	 * "More" opens the full-list screen that matches the highlighted tab (currIndex), so it
	 * follows the cursor rather than lastPick.
	 */
	@Event(value = { R.id.tv_more,R.id.tv_searcontent }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			switch (currIndex) {
			case 0:
				Intent intent = new Intent(getActivity(),
						HotLectureMoreActivity.class);
				startActivity(intent);
				break;
			case 1:
				Intent intent1 = new Intent(getActivity(),
						HotChannelMoreActivity.class);
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(getActivity(),
						HotDakaMoreActivity.class);
				startActivity(intent2);
				break;

			default:
				break;
			}
			break;
		case R.id.tv_searcontent:
			Intent intent = new Intent(getActivity(),MySearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	RadioGroup rg;

	private void initView() {
		mTitles = new ArrayList<TextView>();
		mTitles.add(mTitle1);
		mTitles.add(mTitle2);
		mTitles.add(mTitle3);
		mTitle1.setOnClickListener(new MyOnClickListener(0));
		mTitle2.setOnClickListener(new MyOnClickListener(1));
		mTitle3.setOnClickListener(new MyOnClickListener(2));

		mChannelInfos = new ArrayList<ChannelInfo>();
		mLectureInfos = new ArrayList<LectureInfo>();
		mPersonInfos = new ArrayList<PersonInfo>();

		// Runs while the three adapter fields are still unassigned; the lists get their adapters
		// later, when getData's callback calls initListView.
		initListView(currIndex);
		mListView.setFocusable(false);
		mLectureAdapter = new LectureAdapter<LectureInfo>(getActivity(), 0,
				mLectureInfos);
		mChannelAdapter = new ChannelAdapter(mActivity, mChannelInfos);
		mPersonAdapter = new PersonAdapter(mActivity, mPersonInfos);

		loadding = new Loadding(getActivity());

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * Attaches the adapter for tab (0 lectures, 1 channels, 2 people), records it in lastPick,
	 * stops any refresh spinner, and rebinds the item-click listener. Every load path ends here,
	 * including failed responses.
	 */
	private void initListView(int tab) {
		lastPick = tab;
		switch (tab) {
		case 0:
			mListView.setAdapter(mLectureAdapter);
			break;
		case 1:
			mListView.setAdapter(mChannelAdapter);
			break;
		case 2:
			mListView.setAdapter(mPersonAdapter);
			break;
		default:
			break;
		}
		refreshLayout.setRefreshing(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatches on lastPick, the tab whose list is shown. The lecture and people
				// branches start nothing while their adapter is empty.
				switch (lastPick) {
				case 0:
					Intent intent = new Intent(getActivity(),
							LectureActivity.class);
					if (!mLectureAdapter.isEmpty()) {
						intent.putExtra("lid", mLectureInfos.get(position)
								.getLid());
						startActivity(intent);
					}

					break;
				case 1:
					Intent intent2 = new Intent(getActivity(),
							ChannelActivity.class);
					intent2.putExtra("mid", mChannelInfos.get(position).getCid());
					startActivity(intent2);
					break;
				case 2:
					Intent intent3 = new Intent(getActivity(),
							DakaDetilActivity.class);
					if (!mPersonAdapter.isEmpty()) {
						intent3.putExtra("mid", mPersonInfos.get(position).getMid());
						startActivity(intent3);
					}

					break;
				default:
					break;
				}

			}
		});

	}

	private void initData() {
		mListView.setVisibility(View.VISIBLE);
		getData(0);
	}

	private void initCenter() {
		// Requests page 1 of hot channels once and appends one IndexItemView per record to
		// mCenter. Nothing removes earlier views, so a second call would add another set beside
		// the first.
		RequestParams params = new RequestParams(CommenUrl.getHotChannel());
		params.addBodyParameter("type", "1");
		params.addBodyParameter("page", "1");
		DataUtil dataStoreUtil = new DataUtil(getActivity());
		// When DataUtil has no stored user (empty string), a fixed uid is sent instead of the user
		// id.
		if (dataStoreUtil.getUser().equals("")) {
			params.addBodyParameter("uid", "66");
		} else {
			params.addBodyParameter("uid", new DataUtil(getActivity())
					.getUser());
		}
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				CommonResponseBean commonResponseBean = new CommonResponseBean()
						.getcommenHit(result);
				// A code of 1 means success; any other code shows the server's message as a toast
				// and adds nothing.
				if (commonResponseBean.getCode() == 1) {
					try {
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("data");

						mPersonInfos.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							// A LectureInfo is used here only to carry the name and cid into the
							// item view.
							LectureInfo channel = new LectureInfo();
							channel.setName(json.getString("name"));
							channel.setCid(json.getString("cid"));
							String image = "";
							if (json.has("logo")) {
								image = json.getString("logo");
								// relative logo paths are prefixed with the site host
								if (!image.startsWith("http")) {
									image = "http://www.lecturehub.example" + image;
								}
							}
							IndexItemView itemview = new IndexItemView(
									getActivity(), channel.getCid(), image,json.getString("name"));
							mCenter.addView(itemview.item);
						}
					} catch (Exception e) {
						// A record missing name or cid makes getString throw, which ends the loop;
						// views added before it stay in mCenter.
						e.printStackTrace();
					}

				} else {
					ToastUtils.showShort(getActivity(),
							commonResponseBean.getMessage());
				}

			}
		});

	}

	// 初始化动画
	private void InitImageView() {
		// Sizes the tab cursor to one third of the screen (one slot per title) and centres the
		// nav_bg bitmap inside it. Example: a 1080-pixel screen gives 360-pixel slots; a 120-pixel
		// bitmap gives offset (360 - 120) / 2 = 120.
		mcursorView = view.findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.nav_bg)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mcursorView
				.getLayoutParams();
		lParams.width = screenW / mTitles.size();
		mcursorView.setLayoutParams(lParams);
		offset = (screenW / mTitles.size() - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mcursorView.setImageMatrix(matrix);
		// Tab 0 starts highlighted, matching currIndex = 0 and the tab 0 load started by initData.
		mTitle1.setTextColor(Color.parseColor("#ffF75A46"));
	}

	/**
	 * Slides the cursor from the old slot (currIndex) to the new one and sets the list heading.
	 * One slot step is offset * 2 + bmpW; with offset 120 and bmpW 120 that is 360, so slot 2
	 * starts at offset * 4 + bmpW * 2 = 720. Each case sets animation only when currIndex is a
	 * different tab.
	 */
	private void onTitleSelected(int index) {
		switch (index) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(offset * 2 + bmpW, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 4 + bmpW * 2, 0, 0,
						0);
			}
			mListTitle.setText("热门讲座");
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 2 + bmpW, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 2 + bmpW * 2,
						offset * 2 + bmpW, 0, 0);
			}
			mListTitle.setText("热门频道");
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 4 + bmpW * 2, 0,
						0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(offset * 2 + bmpW,
						offset * 4 + bmpW * 2, 0, 0);
			}
			mListTitle.setText("热门大咖");
			break;
		default:
			break;
		}
		// Updated only after the animation is chosen, because every start coordinate depends on
		// the previous index.
		currIndex = index;

		// Gives the selected title the highlight colour and every other title the dimmed colour.
		for (int i = 0; i < mTitles.size(); i++) {
			if (i == index) {
				mTitles.get(i).setTextColor(
						Color.parseColor("#ffF75A46"));
			} else {
				mTitles.get(i).setTextColor(Color.parseColor("#aa000000"));
			}
		}
		animation.setDuration(300);
		// fillAfter keeps the cursor at its end position, since the animation does not move the
		// view's layout.
		animation.setFillAfter(true);
		mcursorView.startAnimation(animation);
	}

	/**
	 * One instance per title, built with that title's index (0, 1 or 2) in initView.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Tapping the tab whose list is already attached does nothing.
			if (lastPick != index) {
				onTitleSelected(index);
				switch (index) {
				case 0:
					// A tab that already has data reattaches its adapter at once; an empty one
					// shows the loading dialog and fetches. Data already loaded is only reloaded
					// by pull-to-refresh.
					if (mLectureInfos.size() != 0) {
						initListView(index);
					} else {
						loadding.show("正在获取热门讲座，请稍候！");
						getData(index);
					}
					break;
				case 1:
					if (mChannelInfos.size() != 0) {
						initListView(index);
					} else {
						loadding.show("正在获取热门频道，请稍候！");
						getData(index);
					}
					break;
				case 2:
					if (mPersonInfos.size() != 0) {
						initListView(index);
					} else {
						loadding.show("正在获取热门大咖，请稍候！");
						getData(index);
					}
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Requests page 1 of the list for type (0 lectures, 1 hot channels, 2 people) and parses the
	 * response into the matching list. An unknown type leaves url empty.
	 */
	private void getData(int type) {
		String url = "";
		mType = type;
		switch (type) {
		case 0:
			url = CommenUrl.getHotLecture();
			break;
		case 1:
			url = CommenUrl.getHotChannel();
			break;
		case 2:
			url = CommenUrl.getHotDaKa();
			break;

		default:
			break;
		}
		RequestParams params = new RequestParams(url);
		// The people endpoint gets only the page parameter; the other two also get type and a uid,
		// chosen as in initCenter.
		if (type != 2) {
			params.addBodyParameter("type", "1");
			DataUtil dataStoreUtil = new DataUtil(getActivity());
			if (dataStoreUtil.getUser().equals("")) {
				params.addBodyParameter("uid", "66");
			} else {
				params.addBodyParameter("uid", new DataUtil(getActivity())
						.getUser());
			}
		}

		params.addBodyParameter("page", "1");
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Both the dialog and the refresh spinner are stopped on error; onFinished closes
				// the dialog again, so only the spinner needs stopping here.
				loadding.close();
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onFinished() {
				loadding.close();
			}

			@Override
			public void onSuccess(String result) {
				CommonResponseBean commonResponseBean = new CommonResponseBean()
						.getcommenHit(result);
				if (commonResponseBean.getCode() == 1) {
					switch (mType) {
					case 0:
						try {
							Log.i("index lecture result", result);
							JSONObject jsonObject = new JSONObject(result);
							JSONArray array = jsonObject.getJSONArray("data");
							// The lecture records are cleared only after the response parses as an
							// object with a data array; a malformed body leaves the previous
							// lecture rows in place.
							mLectureInfos.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								String jsonString = object.toString();
								// Each record's raw JSON text is appended to results; nothing in
								// this class clears it.
								results.add(jsonString);
								Gson gson = new Gson();
								LectureInfo lectureInfo = gson.fromJson(jsonString,
										LectureInfo.class);
								// Records whose pstatus is 5 are parsed but not listed.
								if (lectureInfo.getPstatus() != 5) {
									mLectureInfos.add(lectureInfo);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even if parsing stopped partway, so the list shows whatever was
						// added before the failing record.
						initListView(0);
						break;
					case 1:
						try {
							JSONObject json = new JSONObject(result);
							JSONArray array = json.getJSONArray("data");
							mChannelInfos.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject json1 = array.getJSONObject(i);
								ChannelInfo channelInfo = new ChannelInfo();
								channelInfo.setCid(json1.getString("cid"));
								channelInfo.setIdString(json1.getString("id"));
								channelInfo.setDescriptionString(json1
										.getString("description"));
								// logo is optional; the other keys are required, and a missing one
								// throws out of the whole loop and drops the records that follow.
								if (json1.has("logo")) {
									channelInfo.setImageString(json1
											.getString("logo"));
								}

								channelInfo.setLabelString(json1
										.getString("labelName"));
								channelInfo.setNameString(json1
										.getString("name"));
								channelInfo.setMid(json1.getInt("mid") + "");
								channelInfo
										.setType(json1.getString("typeName"));
								mChannelInfos.add(channelInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						initListView(1);
						break;
					case 2:
						try {
							JSONObject json = new JSONObject(result);
							JSONArray array = json.getJSONArray("data");
							mPersonInfos.clear();
							for (int i = 0; i < array.length(); i++) {
								// Unlike the channel loop, each person record has its own try, so
								// a malformed record is skipped and the loop continues.
								try {
									JSONObject json1 = array.getJSONObject(i);
									PersonInfo personInfo = new PersonInfo();
									personInfo.setFieldString(json1
											.getString("fieldName"));
									if (json1.has("tid")) {
										personInfo
												.setTid(json1.getString("tid"));
									} else {
										// A missing tid is stored as an empty string.
										personInfo.setTid("");
									}
									personInfo.setIdString(json1.getInt("id")
											+ "");
									personInfo.setCompanyString(json1
											.getString("employer"));
									personInfo.setIdString(json1.getString("id"));
									if (json1.has("logo")) {
										personInfo.setImageString(json1
												.getString("logo"));
									}

									personInfo.setNameString(json1
											.getString("name"));
									personInfo.setFieldString(json1
											.getString("fieldName"));
									personInfo
											.setMid(json1.getInt("mid") + "");
									mPersonInfos.add(personInfo);
								} catch (Exception e) {

								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						initListView(2);
						break;
					default:
						break;
					}
				} else {
					// On a non-success code the tab's current adapter is reattached, which also
					// stops the refresh spinner.
					initListView(type);
					Log.i("+++", commonResponseBean.getMessage());
				}
			}
		});
	}

	// 获取ViewPager数据
	private void getViewPagerPics() {

		// Loads the banner list; on code 1 it rebuilds viewPagerList from each record's picture
		// and content and then builds the pager, and on any other code it shows the server
		// message.
		RequestParams params = new RequestParams(
				CommenUrl.getViewPagerPics());
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(getActivity(), "服务器连接失败，请检查网络");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						JSONArray array = object.getJSONArray("data");
						viewPagerList.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							String url = object2.getString("picture");
							String content = object2.getString("content");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("picUrl", url);
							map.put("content", content);
							viewPagerList.add(map);
						}
						setViewPager();
					} else {
						ToastUtils.showShort(getActivity(),
								object.getString("message"));
					}
				} catch (JSONException e) {
					// A missing picture or content key throws here and skips setViewPager, so no
					// banner is shown.
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Static, so the value is shared by every instance of this fragment; once one instance starts
	 * the auto-advance loop, later setViewPager calls do not start another.
	 */
	public static int pagerState = 0;

	/**
	 * Attaches a fresh adapter at item 0, ties the page-change event to the dots, builds the dots,
	 * and starts the timer on the first call only.
	 */
	private void setViewPager() {
		MyPagerAdapter adapter = new MyPagerAdapter(getActivity(),
				viewPagerList);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				changeDotState();
			}
		});
		setDot();
		if (pagerState == 0) {
			// Message what = 1 is the only message handleMessage acts on; it starts the
			// five-second cycle.
			handler.sendEmptyMessageDelayed(1, 5000);
			pagerState = 1;
		}

	}

	// advances the banner every 5 seconds
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The position grows by one on each tick without wrapping; changeDotState maps it
				// back to a dot with a modulo.
				int currentPosition = mPager.getCurrentItem();
				currentPosition++;
				mPager.setCurrentItem(currentPosition);
				// Each tick schedules the next one, so after the first message the cycle repeats
				// with no stop in this class.
				handler.sendEmptyMessageDelayed(1, 5000);
			}
		};
	};

	/**
	 * Adds one unclickable radio button per banner to rg; being in one RadioGroup, checking one
	 * button unchecks the others.
	 */
	private void setDot() {
		rg = view.findViewById(R.id.rg_dots);
		for (int i = 0; i < viewPagerList.size(); i++) {
			RadioButton rb = new RadioButton(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			rb.setPadding(20, 20, 20, 20);
			rb.setGravity(Gravity.CENTER);
			rb.setButtonDrawable(R.drawable.select_dot);
			rb.setText("");
			rb.setClickable(false);
			rg.addView(rb);
		}
		// Marks the dot for item 0 right after the dots are built.
		changeDotState();
	}

	private void changeDotState() {
		// With no banners the modulo below would divide by zero, so it returns first.
		if (viewPagerList.size() == 0) {
			return;
		}
		int current = mPager.getCurrentItem();
		// Maps the adapter position onto a dot. Example: with 5 banners, item 7 gives 7 % 5 = 2,
		// the third dot.
		int position = current % viewPagerList.size();
		RadioButton rb = (RadioButton) rg.getChildAt(position);
		// getChildAt returns null for a position beyond the buttons added, which is skipped.
		if (rb != null) {
			rb.setChecked(true);
		}
	}

	/**
	 * Reloads the tab shown by the cursor; the callback's initListView clears the spinner.
	 */
	@Override
	public void onRefresh() {
		getData(currIndex);
	}
}
