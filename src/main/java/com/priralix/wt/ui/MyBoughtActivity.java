/*
 * Shows the user's orders (user id from DataUtil) in a paged pull-to-refresh list, and lets the
 * user pick orders of one channel to request an invoice. onCreate loads the channel menu and the
 * first page. Each getData reply is parsed in the network callback and posted to handler with the
 * request mode, which merges it into infos for the adapter. page, channelId and paystyle are
 * shared state: each successful reply advances page, and each new query resets it to 1 first.
 * Confirming a pick sums the chosen prices, asks for confirmation under 200, then opens
 * GetFaPiaoActivity with the joined order ids and the total.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.MyBoughtAdapter;
import com.priralix.wt.adapter.SingleTextAdapter;
import com.priralix.wt.entity.MyBoughtInfo;
import com.priralix.wt.entity.SingleEntity;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.Loadding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists the user's orders, filtered by channel, with paging. The text of mButton selects the mode:
 * "索要发票" opens order details on row click, and "确定" toggles row selection for an invoice request.
 */
public class MyBoughtActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	
	
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	@ViewInject(R.id.tvChoice)
	TextView	tvChoice;
	@ViewInject(R.id.tv_button)
	TextView  	mButton;
	private AutoListView	lstv;
	AlertDialog dialog;
	Loadding loadding;
	/**
	 * Mode of the most recent getData call, read back in onSuccess as the message's what value.
	 */
	int mState;
	
	private MyBoughtAdapter<MyBoughtInfo> adapter;
	private List<MyBoughtInfo> infos= new ArrayList<MyBoughtInfo>();
	private SingleTextAdapter<SingleEntity> channelAdapter;
	private List<SingleEntity> itemList= new ArrayList<SingleEntity>();
	int id;
	/**
	 * Next page to request: starts at 1, is reset to 1 before each refresh or reload, and grows
	 * after every successful reply, so the first load-more asks for page 2.
	 */
	int page =1;
	PopupWindow popupWindow;
	/**
	 * Channel filter; "0" is the "全部" entry built in initView and means no cid parameter is sent.
	 */
	private String channelId = "0" ;
	/**
	 * Sent with every order query: set to "1" while picking orders for an invoice and back to "0"
	 * afterwards.
	 */
	private String paystyle = "0";
	private String handPid;
	private StringBuilder stringBuilderPid;
	/**
	 * Sum of the picked prices, rebuilt from 0 on each confirm and also read by the dialog's OK
	 * handler.
	 */
	private Float handPrice = 0f;
	
	// what: 0 = refresh, 1 = load more, 2 = reload
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// getData always posts a list, possibly empty after a non-1 code or a parse error, so
			// result is not null here.
			List<MyBoughtInfo> result = (List<MyBoughtInfo>) msg.obj;
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				infos.clear();
				infos.addAll(result);
				break;
			case 1:
				lstv.onLoadComplete();
				infos.addAll(result);
				break;
			case 2:
				infos.clear();
				infos.addAll(result);
				break;
			}
			
			// Passes the size of this batch, not of infos.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		};
	};
	/**
	 * Given to the adapter; it expects the clicked view's tag to hold a MyBoughtInfo, which it
	 * opens in OrderInfoActivity.
	 */
	private OnClickListener myItemListener = new OnClickListener() {
		public void onClick(View v) {
			
			MyBoughtInfo entity = (MyBoughtInfo)v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("MyBoughtInfo", entity);
			startActivity(new Intent(MyBoughtActivity.this.getApplicationContext(), OrderInfoActivity.class).putExtras(bundle));
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bought);
		// lstv is looked up by hand before inject, and inject must run before initView because
		// initView uses the injected title view.
		lstv = findViewById(R.id.lstv);
		x.view().inject(this);
		initView();
		// loadding only exists after initView; both requests below close it, whichever finishes
		// first.
		loadding.show("正在获取数据...");
		getMyChannelList();
		getData(2,channelId,paystyle);
	}
	/**
	 * Appends each channel from the reply after the "全部" entry that initView put first in
	 * itemList; on a non-1 code or a parse error the menu keeps only that entry.
	 */
	private void getMyChannelList() {
		RequestParams params = new RequestParams(CommenUrl.getMyOrderChannel());
		params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject jsonObject;
				JSONArray array;
				try {
					Log.i("result", result);
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						array = jsonObject.getJSONArray("data");

						for (int i = 0; i < array.length(); i++) {
							JSONObject mObject = array.getJSONObject(i);
							String jsonString = mObject.toString();
							Gson gson = new Gson();
							SingleEntity info = gson.fromJson(jsonString,
									SingleEntity.class);
							itemList.add(info);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				loadding.close();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				ToastUtils.showShort(getApplicationContext(), "提交数据失败，请检查网络后重试");
			}
			
			@Override
			public void onCancelled(CancelledException cex) {}
			
			@Override
			public void onFinished() {}
		});
	}
	private void initView() {
		
		mtitleTextView.setText("我的购买");
		
		loadding  = new Loadding(this);
		adapter = new MyBoughtAdapter<MyBoughtInfo>(this, infos,myItemListener);
		
		// Replaces the list so the all-channels entry with id "0" comes first; getMyChannelList
		// must run after this or its channels would be lost.
		itemList = new ArrayList<SingleEntity>();
		SingleEntity allEntry = new SingleEntity();
		allEntry.setId("0");
		allEntry.setName("全部");
		itemList.add(allEntry);
		
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last row position is ignored; other positions map into infos with the offset
				// noted below.
				if(position!=lstv.getCount()-1){
					if(mButton.getText().toString().trim().equals("索要发票")){
						Bundle bundle = new Bundle();
						// Row positions sit one ahead of infos, so row position maps to infos[position-1].
						bundle.putSerializable("MyBoughtInfo", infos.get(position-1));
						startActivity(new Intent(MyBoughtActivity.this.getApplicationContext(), OrderInfoActivity.class).putExtras(bundle));
					}else if(mButton.getText().toString().trim().equals("确定")){
						// In selection mode a tap flips the order's isPick flag, and the adapter
						// redraws to show it.
						if(infos.get(position-1).getIsPick()){
							infos.get(position-1).setIsPick(false);
						}else{
							infos.get(position-1).setIsPick(true);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}	
	/**
	 * state picks how handler merges the reply; cid is omitted for channel "0".
	 */
	private void getData(int state,String channelId,String paystyle){

		mState = state;
		RequestParams params = new RequestParams(CommenUrl.getMyOrder());
		params.addBodyParameter("page", Integer.toString(page));
		params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
		if(!channelId.equals("0")){
			params.addBodyParameter("cid", channelId);
		}
		params.addBodyParameter("paystyle", paystyle);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject jsonObject;
				JSONArray array;
				List<MyBoughtInfo> mResult = new ArrayList<MyBoughtInfo>();
				try {
					Log.i("result", result);
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						array = jsonObject.getJSONArray("data");

						for (int i = 0; i < array.length(); i++) {
							JSONObject mObject = array.getJSONObject(i);
							String jsonString = mObject.toString();
							Gson gson = new Gson();
							MyBoughtInfo info = gson.fromJson(jsonString,
									MyBoughtInfo.class);
							// Each fetched order starts unpicked, so a reload clears any earlier
							// selection.
							info.setIsPick(false);
							mResult.add(info);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is posted even when empty, so a pending refresh or load indicator is
				// still completed.
				Message msg = new Message();
				msg.what = mState;
				msg.obj = mResult;
				handler.sendMessage(msg);
				loadding.close();
	            // page advances after refresh and reload too, so the next load-more asks for the
	            // following page.
	            page++;
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				Toast.makeText(MyBoughtActivity.this, "提交数据失败，请检查网络后重试",Toast.LENGTH_LONG).show();
				// The captured state parameter, not mState, picks the indicator to stop; state 2
				// has none.
				if (state == 0) {
					lstv.onRefreshComplete();
				} else if (state == 1) {
					lstv.onLoadComplete();
				}
				lstv.setResultSize(0);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onCancelled(CancelledException cex) {}
			
			@Override
			public void onFinished() {}
		});
	
	}
	
	/**
	 * Builds a new adapter over itemList each time, so channels that arrive after onCreate appear.
	 * Picking one resets page to 1 and reloads that channel with the current paystyle.
	 */
	private void showPopupWindow(View view) {


		View contentView = LayoutInflater.from(this).inflate(
				R.layout.single_popwindow, null);
		ListView  lv = contentView.findViewById(R.id.popwindow);
		channelAdapter = new SingleTextAdapter<SingleEntity>(this, itemList);
		lv.setAdapter(channelAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				channelId = channelAdapter.getItem(position).getId();
				tvChoice.setText(channelAdapter.getItem(position).getName());
				page = 1;
				getData(2,channelId,paystyle);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_popwindow));

		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(view);
		
	} 
	@Override
	public void onRefresh() {
			// Resetting first makes the reply replace infos with page 1.
			page = 1;
			getData(0,channelId,paystyle);
		
	}
	@Override
	public void onLoad() {
		    getData(1,channelId,paystyle);
	}

	@Event(type = OnClickListener.class, value = { R.id.iv_back,R.id.tvChoice , R.id.tv_button})
	private void onButtonClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_back: {
			finish();
			break;
		}
		case R.id.tvChoice: {
			showPopupWindow(v);
			break;
		}
		case R.id.tv_button: {
			if(mButton.getText().toString().trim().equals("索要发票")){
				// Invoice selection needs a single channel, so with "全部" (id "0") the mode is not
				// entered.
				if(channelId.equals("0")){
					ToastUtils.showShort(getApplicationContext(),"请按频道筛选并选择要开具发票的订单！");
					break;
				}else{
					// Enters selection mode: the button reads "确定", paystyle becomes "1", the list
					// reloads from page 1, and the adapter is told to show pick state.
					mButton.setText("确定");
					page = 1;
					paystyle = "1";
					getData(2,channelId,paystyle);
					adapter.setHasPick(1);
				}
			}else if(mButton.getText().toString().trim().equals("确定")){
				handPrice = 0f;
				stringBuilderPid = new StringBuilder();
				// Joins each picked oid with a trailing comma and adds its price; a price that is
				// not a number makes Float.parseFloat throw. Example: oid 7 at "120.5" and oid 9
				// at "60" give "7,9," and 180.5.
				for(int i=0;i<infos.size();i++){
					if(infos.get(i).getIsPick()){
						stringBuilderPid.append(infos.get(i).getOid()+",");
						handPrice += Float.parseFloat(infos.get(i).getPrice());
					}
				}
				if(TextUtils.isEmpty(stringBuilderPid.toString())){
					ToastUtils.showShort(getApplicationContext(),"请您至少选择一个产品！");
					break;
				}else{
					// Totals under 200 go through the confirmation dialog: 180.5 from the example
					// would, while 250 goes straight to GetFaPiaoActivity.
					if(handPrice<200){
						showDialog("您本次开具发票的金额小于200元，按照平台规定，发票寄送费用由买方承担");
					}else{
						mButton.setText("索要发票");
						page = 1;
						paystyle = "0";
						handPid = stringBuilderPid.toString();
						getData(2,channelId,paystyle);
						adapter.setHasPick(0);
						// substring drops the trailing comma, turning "7,9," into "7,9"; handPid
						// is not empty here because the empty case left above.
						startActivity(new Intent(getApplicationContext(),GetFaPiaoActivity.class)
						.putExtra("handPid", handPid.substring(0, handPid.length() -1))
						.putExtra("handPrice", ""+handPrice));
					}
				}
					
			}
			adapter.notifyDataSetChanged();
			break;
		}
		default: {
			break;
		}
		}
	}
	/**
	 * Shows the dialog before adding its content view. OK repeats the confirm path of
	 * onButtonClick with the stringBuilderPid and handPrice from the last confirm. Cancel only
	 * dismisses, leaving the picks and selection mode in place.
	 */
	private void showDialog(String title){

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view = View.inflate(this, R.layout.view_dialog_exist, null);
		TextView tvTitle = view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		Button ok = view.findViewById(R.id.bt_ok);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mButton.setText("索要发票");
				page = 1;
				paystyle = "0";
				handPid = stringBuilderPid.toString();
				getData(2,channelId,paystyle);
				adapter.setHasPick(0);
				startActivity(new Intent(getApplicationContext(),GetFaPiaoActivity.class)
				.putExtra("handPid", handPid.substring(0, handPid.length() -1))
				.putExtra("handPrice", String.valueOf(handPrice)));
			}
		});
		Button cancel = view.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addContentView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	
	}
}
