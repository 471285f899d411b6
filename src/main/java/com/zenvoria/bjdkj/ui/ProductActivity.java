/*
 * Shows one product's details and its lecture list, and starts a purchase. onCreate injects the
 * views and reads the product id from the intent. It then builds the list adapter over infos and
 * posts the id to the product-info URL. The reply fills the text views, the cover image and the
 * shared productInfo, and appends lectures to infos. The buy button checks for a stored user, then
 * asks the paid-state URL; on code 1 the lecture ids in infos are joined into productInfo, which
 * is passed to PayforActivity. Tapping a list row opens LectureActivity with that row's lid.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.ui.PayforActivity;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.bean.ProductInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.ToastUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProductActivity extends Activity {
	// 音频bar(listview)
	private LectureAdapter<LectureInfo> adapter;

	@ViewInject(R.id.lv_lecture_detail)
	MyListView mListView;

	@ViewInject(R.id.tv_id)
	TextView mId;

	@ViewInject(R.id.tv_pname)
	TextView mPname;

	@ViewInject(R.id.tv_type)
	TextView mType;

	@ViewInject(R.id.tv_detail)
	TextView mContent;

	@ViewInject(R.id.tv_buy)
	TextView mBuy;

	@ViewInject(R.id.tv_channel)
	TextView mChannel;

	@ViewInject(R.id.item_iv)
	ImageView mLogo;

	@ViewInject(R.id.sv)
	ScrollView mScrollView;

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@ViewInject(R.id.tv_id)
	TextView midTextView;

	@ViewInject(R.id.tv_label)
	TextView mlabelTextView;
	
	@ViewInject(R.id.tv_price)
	TextView mPrice;

	int pType;

	Loadding loadding;

	String id;

	// 讲座信息
	private List<LectureInfo> infos = new ArrayList<LectureInfo>();

	/**
	 * Filled in stages: the id in initData, display fields and lecture ids in getData, lid lists
	 * and channel in getPaidState. It is then handed whole to PayforActivity.
	 */
	ProductInfo productInfo = new ProductInfo();

	String content;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		ActivityControl.addActivity(this);
		this.context = this;
		// Must run before initData and initView, because both touch the injected views.
		x.view().inject(this);
		initData();
		// initView must come before getData, because the reply callback calls adapter, which
		// initView creates.
		initView();
		getData();
	}

	private void initData() {
		mtitleTextView.setText("产品信息");
		// getData posts this value as the product id.
		id = getIntent().getStringExtra("id");
		productInfo.setIdString(id);
	}

	@Event(value = { R.id.iv_back, R.id.tv_buy }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_buy:
			DataUtil dataStoreUtil = new DataUtil(this);
			// An empty stored user means nobody is logged in, so the login screen opens and the
			// purchase stops here.
			if (dataStoreUtil.getUser().equals("")) {
				ToastUtil.showToast(this, "请先登陆");
				startActivity(new Intent(this, LoginActivity.class));
				return;
			} else {
				// 验证是否购买，若有购买不能重复购买
				getPaidState();
			}

			break;
		default:
			break;
		}

	}

	private void getPaidState() {
		// Posts the product id, the user id and the chid that getData copied from the first parsed
		// lecture.
		RequestParams params = new RequestParams(CommenUrl.getPaidState());
		params.addBodyParameter("pid", productInfo.getIdString());
		DataUtil dataStoreUtil = new DataUtil(this);
		if (dataStoreUtil.getUser().equals("")) {
			// With no stored user, the fixed value "66" is sent as mid.
			params.addBodyParameter("mid", "66");
		} else {
			params.addBodyParameter("mid", new DataUtil(this).getUser());
		}
		params.addBodyParameter("cid", productInfo.getChid());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				ToastUtils.showShort(getApplicationContext(), "服务器异常，请稍后再试");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject object = new JSONObject(arg0);
					int code = object.getInt("code");
					switch (code) {
					// Code 1 leads to payment; any other code shows the server's message.
					case 1:
						// 判断有几个音频，截取id
						Bundle bundle = new Bundle();
						String sLid = "";
						String sLidNext = "";
						// Lids are split into two comma lists: the first four go to sLid and the
						// rest to sLidNext. For six lectures with lids 11 to 16 this gives
						// "11,12,13,14" and "15,16". For three it gives "11,12,13" and an empty
						// sLidNext. Exactly four takes the else branch and puts all four in sLid.
						if (infos.size() > 4) {
							for (int i = 0; i < 4; i++) {
								sLid += infos.get(i).getLid();
								if (i != 3) {
									sLid += ",";
								}
							}
							for (int i = 4; i < infos.size(); i++) {
								sLidNext += infos.get(i).getLid();
								if (i != infos.size() - 1) {
									sLidNext += ",";
								}
							}
						} else {
							for (int i = 0; i < infos.size(); i++) {
								if (i == (infos.size() - 1)) {
									sLid += infos.get(i).getLid();
								} else {
									sLid += infos.get(i).getLid();
									sLid += ",";
								}
							}

						}
						// 传递所需要的信息到购买界面
						if (infos.size() > 0) {
							productInfo.setChannelString(infos.get(0).getcName());
						}
						productInfo.setLid(sLid);
						productInfo.setLidNext(sLidNext);
						// PayforActivity receives productInfo under the key "proInfo";
						// putSerializable requires productInfo to be Serializable.
						bundle.putSerializable("proInfo", productInfo);
						startActivity(new Intent(getApplicationContext(), PayforActivity.class)
								.putExtras(bundle));
						break;

					default:
						ToastUtils.showShort(getApplicationContext(), object.getString("message"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void getData() {
		RequestParams params = new RequestParams(CommenUrl.getProductInfo());
		params.addBodyParameter("id", id);
		DataUtil dataStoreUtil = new DataUtil(this);
		// uid falls back to "66" in the same way getPaidState does for mid.
		if (dataStoreUtil.getUser().equals("")) {
			params.addBodyParameter("uid", "66");
		} else {
			params.addBodyParameter("uid", new DataUtil(this).getUser());
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(ProductActivity.this, "服务器连接失败，请检查网络",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String arg0) {
				Log.i("result", arg0);
				try {
					JSONObject object = new JSONObject(arg0);
					// Only the first element of data is read.
					if (object.getInt("code") == 1) {
						JSONArray mArray = object.getJSONArray("data");
						JSONObject mObject = mArray.getJSONObject(0);
						mId.setText("产品ID：" + mObject.getString("pid"));
						mChannel.setText("所属频道：" + mObject.getString("cName"));
						mType.setText("产品类别：" + mObject.getString("typeName"));
						mPname.setText(mObject.getString("name"));
						// A price is shown and the buy button labelled only when property is 0x0B.
						// Otherwise the buy button is hidden, so getPaidState cannot be reached
						// from it.
						if (0x0B == (mObject.getInt("property"))) {

							mPrice.setVisibility(View.VISIBLE);
							// Payment 0 offers both forms: price 30 and point 300 give
							// "30元\n或300积分". Payment 1 shows money only, and any other value shows
							// points only.
							if (mObject.getInt("payment") == 0) {
								mPrice.setText(mObject.getString("price")
										+ "元\n" + "或"
										+ mObject.getString("point") + "积分");
							} else if (mObject.getInt("payment") == 1) {
								mPrice.setText(mObject.getString("price")+ "元");
							} else {
								mPrice.setText(mObject.getString("point") + "积分");
							}
							mBuy.setText("购买");
						}else{
							mBuy.setVisibility(View.GONE);
						}

						// The label row is left unchanged when label2 is absent.
						if (mObject.has("label2")) {
							mlabelTextView.setText("产品标签："
									+ mObject.getString("label2"));
						}
						mContent.setText("产品描述："
								+ mObject.getString("description"));
						String logoUrl = mObject.getString("cover");

						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.abc_ceshi1)
								.showImageForEmptyUri(R.drawable.abc_ceshi1)
								.showImageOnFail(R.drawable.abc_ceshi1)
								.cacheInMemory(true).cacheOnDisc(true).build();
						// cover is a path appended to a fixed host. The same placeholder shows
						// while loading, for an empty URI and on failure.
						ImageLoader.getInstance().displayImage(
								"http://www.lecture-site.example" + logoUrl, mLogo, options);

						// 向productInfo传递所需参数，用于支付时数据的传递
						productInfo.setTitleString(mObject.getString("name"));
						productInfo.setPriceString(mObject.getString("price"));
						productInfo.setTypeString(mObject.getString("typeName"));
						productInfo.setPid(mObject.getString("pid"));
						productInfo.setImageString(mObject.getString("cover"));
						productInfo.setContent(mObject.getString("description"));
						// edate and payment are stored only when payment exists. point is stored
						// unless payment is 1, which matches the price text above.
						if(mObject.has("payment")){
							productInfo.setEDate(mObject.getInt("edate"));
							if(mObject.getInt("payment")!=1){
								productInfo.setPoint(mObject.getInt("point"));
							}
							productInfo.setPaymentType(mObject.getInt("payment"));
						}

						JSONArray array = null;
						if (mObject.has("lectureList")) {
							array = mObject.getJSONArray("lectureList");
							for (int i = 0; i < array.length(); i++) {
								// Each entry is mapped to LectureInfo through Gson, and an entry
								// that throws while parsing is skipped by the empty catch.
								try {
									JSONObject object2 = array
											.getJSONObject(i);
									// An entry carrying isLecture ends onSuccess at once. Lectures
									// added before it stay in infos, but no ids are copied and the
									// adapter is not notified.
									if (object2.has("isLecture")) {
										return;
									} else {
										Gson gson = new Gson();
										LectureInfo info = gson
												.fromJson(object2.toString(),
														LectureInfo.class);
										Log.i("object", object2.toString());
										infos.add(info);
									}
								} catch (Exception e) {

								}
							}
							// The ids used for purchase come from the first parsed lecture, and
							// stay unset when none parsed.
							if (infos.size() > 0) {
								productInfo.setCid(infos.get(0).getCid());
								productInfo.setChid(infos.get(0).getChid() + "");
								productInfo.setHandLid(infos.get(0).getIdString()
										+ "");
							}

							// The adapter shares infos, so notifying it is enough to show the
							// appended rows.
							adapter.setPriceState(1);
							adapter.notifyDataSetChanged();
							mScrollView.smoothScrollTo(0, 20);
						}
					}else{
						Toast.makeText(ProductActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// 数据解析异常
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		loadding = new Loadding(this);
		// The adapter holds the same infos list that getData appends to.
		adapter = new LectureAdapter<LectureInfo>(ProductActivity.this, 0,
				infos);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 跳转至讲座界面
				Intent intent = new Intent(ProductActivity.this,
						LectureActivity.class);
				// position indexes infos directly, the same list the adapter shows.
				intent.putExtra("lid", infos.get(position).getLid());
				Log.e("lid", infos.get(position).getLid());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen, the same as the back icon.
		finish();
	}

}
