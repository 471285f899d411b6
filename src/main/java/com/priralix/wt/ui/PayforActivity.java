/*
 * Runs a checkout screen for one product, taking a ProductInfo from the launching Intent, showing
 * its price and payment options, and fetching the user's point balance from the server. Payment
 * starts only from the confirm dialog. getOrdernum asks the server for an order number, then, by
 * payType and selectType, either requests an Alipay signature and runs PayTask on a worker thread
 * whose result comes back through mHandler, or requests WeChat prepay fields and sends a PayReq,
 * or records a points payment with addPayOrder. getData fills the product fields that every later
 * request reads, and orderNum is set only by getOrdernum's success callback.
 */
package com.priralix.wt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evbenex.tp.R;
import com.priralix.wt.alipay.PayResult;
import com.priralix.wt.untils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvoria.bjdkj.bean.ProductInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PayforActivity extends Activity{
	
	/**
	 * Inserted as the partner value at the head of the Alipay order string built in getOrderInfo.
	 */
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";//商户PID，必填字段
	/**
	 * Inserted as the seller_id value in the Alipay order string built in getOrderInfo.
	 */
	public static final String SELLER = "seller@shop.example";//商户收款账号 ， 或者商户seller_id(uid)，必填字段
	@ViewInject(R.id.iv_back)ImageView iv_back;//回退
	@ViewInject(R.id.tv_title)TextView mtitleTextView;//标题栏显示
	@ViewInject(R.id.ivIcon) ImageView ivIcon;
	@ViewInject(R.id.rlZhi)RelativeLayout rlZhi;
	@ViewInject(R.id.rlWei)RelativeLayout rlWei;
	@ViewInject(R.id.ivWei)ImageView ivWei;
	@ViewInject(R.id.ivZhi)ImageView ivZhi;
	@ViewInject(R.id.llPayItem01)LinearLayout llPayItem01;
	@ViewInject(R.id.llPayItem02)LinearLayout llPayItem02;
	@ViewInject(R.id.tvPayItem01)TextView tvPayItem01;
	@ViewInject(R.id.tvPayItem02)TextView tvPayItem02;
	@ViewInject(R.id.tvPrice)TextView tvPrice;
	@ViewInject(R.id.tvScoreReque)TextView tvScoreReque;
	@ViewInject(R.id.tvScoreHas)TextView tvScoreHas;
	@ViewInject(R.id.tvName)TextView tvName;
	@ViewInject(R.id.tvItemName)TextView tvItemName;
	@ViewInject(R.id.tvItemId)TextView tvItemId;
	@ViewInject(R.id.tvGoodsType)TextView tvGoodsType;
	@ViewInject(R.id.tvGoodsId)TextView tvGoodsId;
	@ViewInject(R.id.tvLecId)TextView tvLecId;
	@ViewInject(R.id.tvLecId01)TextView tvLecId01;
	/**
	 * The hand* fields, chid and handEdate are filled once in getData from the ProductInfo and
	 * then reused as request parameters by getOrdernum, addPayOrder, getZhiSign and getWeiSign.
	 */
	private String handId;
	private String handName;
	private String handContent;
	private String handPrice;
	/**
	 * Price in points; the confirm dialog compares it with totalScore, and addPayOrder sends it as
	 * the price.
	 */
	private int handScore=0;
	private int handEdate;
	private String chid;
	/**
	 * Set only when getOrdernum gets code 1, before it dispatches to getZhiSign, getWeiSign or
	 * addPayOrder, which all send it.
	 */
	private String orderNum;
	
	@ViewInject(R.id.rl_next) RelativeLayout rl_next;
	
	private int selectType=0;//支付选择类型 0 支付宝 1 微信 
	private int payType=0;//支付类型 0 现金 1 积分
	/**
	 * getData sets this from the product, and the two pay-item click cases read it to refuse a
	 * payment kind that the product does not allow.
	 */
	private int canPayType=0;//可支付类型 0 都可以 1 现金 2 积分
	/**
	 * Stays 0 until getAccount succeeds and the response carries an account field, so a points
	 * payment is refused until then unless handScore is also 0.
	 */
	private int totalScore=0;//可支付积分
	/**
	 * Stays "0" unless getData finds the product type 单售产品; it is forwarded as handLid to
	 * PaidAchieveActivity and stored with the WeChat order.
	 */
	private String lid="0";
	/**
	 * Tags the message that the Alipay worker thread posts, so mHandler can pick it out.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Created in initView and filled field by field from the server response in getWeiSign.
	 */
	PayReq req;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	public static Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfor);
		// Injection must come before initView and getData, because both write to the injected
		// views.
		org.xutils.x.view().inject(this);
		activity=this;
		// initView runs first so req exists before any WeChat flow can fill it; getAccount only
		// starts an asynchronous request, so the balance may arrive after the product is shown.
		initView();
		getData();
		getAccount();
	}
	
	/**
	 * Loads the current user's point balance by a GET request with the stored user id; the result
	 * updates totalScore and tvScoreHas on success.
	 */
	private void getAccount(){
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				CommenUrl.getUserInfo());
		Log.e("url", CommenUrl.getUserInfo());
		params.addBodyParameter("id",
				new DataUtil(getApplicationContext()).getUser());
		org.xutils.x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {

			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				Toast toast = Toast.makeText(getApplicationContext(),
						"服务器连接失败，请检查网络", Toast.LENGTH_LONG);
				toast.show();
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
                    int code=jsonObject.getInt("code");
					// Only code 1 is treated as success; any other code shows the server's
					// message, and malformed JSON is only printed.
					if (code == 1) {
						JSONObject object = jsonObject.getJSONObject("data");
						if(object.has("account")){
							totalScore=object.getInt("account");
						}
						tvScoreHas.setText(""+totalScore);
						
					}else{
						Toast toast = Toast.makeText(getApplicationContext(),
								jsonObject.getString("message"), Toast.LENGTH_LONG);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Copies the product passed under "proInfo" into fields and views, sets the allowed and
	 * default payment kind, and finally selects Alipay. The extra must be present.
	 */
	private void getData(){
		ProductInfo entity=(ProductInfo) getIntent().getSerializableExtra("proInfo");
		handScore=entity.getPoint();
		DecimalFormat fnum  =new DecimalFormat("##0.00");
		// Normalises the price text to two decimals through a float, for example "12.5" gives
		// "12.50" and "3" gives "3.00"; this string is what gets sent as the cash price.
		handPrice=fnum.format(Float.parseFloat(entity.getPriceString()));
		canPayType=entity.getPaymentType();
		// 0 allows cash or points with cash preselected, 1 allows cash only, and 2 allows points
		// only with points preselected; any other value leaves payType at 0 and the views as laid
		// out.
		switch (canPayType) {
		case 0:
			tvScoreReque.setText(""+entity.getPoint());
			payType=0;
			tvPayItem01.setTextColor(Color.parseColor("#b4880d"));
			tvPayItem02.setTextColor(ContextCompat.getColor(this, R.color.black));
			llPayItem01.setVisibility(View.VISIBLE);
			llPayItem02.setVisibility(View.GONE);
			// For example, price 12.50 and 100 points gives "￥12.50元或100积分".
			tvPrice.setText("￥"+handPrice+"元"+"或"+handScore+"积分");
			break;
		case 1:
			payType=0;
			tvPayItem01.setTextColor(Color.parseColor("#b4880d"));
			tvPayItem02.setTextColor(ContextCompat.getColor(this, R.color.black));
			llPayItem01.setVisibility(View.VISIBLE);
			llPayItem02.setVisibility(View.GONE);
			tvPrice.setText("￥"+handPrice+"元");
			break;
		case 2:
			tvScoreReque.setText(""+entity.getPoint());
			payType=1;
			tvPayItem01.setTextColor(ContextCompat.getColor(this, R.color.black));
			tvPayItem02.setTextColor(Color.parseColor("#b4880d"));
			llPayItem01.setVisibility(View.GONE);
			llPayItem02.setVisibility(View.VISIBLE);
			tvPrice.setText(handScore+"积分");
			
			break;

		default:
			break;
		}
		handId=entity.getIdString();
		handName=entity.getTitleString();
		handContent=entity.getContent();
		handEdate=entity.getEDate();
		chid=entity.getChid();
		tvName.setText(entity.getTitleString());
		tvItemName.setText(entity.getChannelString());
		tvItemId.setText(entity.getCid());
		tvGoodsType.setText(entity.getTypeString());
		if(entity.getTypeString().equals("单售产品")){
			lid=entity.getHandLid();
		}
		tvGoodsId.setText(entity.getPid());
		 tvLecId.setText(entity.getLid());
		 
		 // The second lecture row is hidden when the product has no next lid; otherwise it shows
		 // that value.
		 if(TextUtils.isEmpty(entity.getLidNext())){
			 rl_next.setVisibility(View.GONE);
		 }
		 else{
			 tvLecId01.setText(entity.getLidNext()); 
		 }
	
		
		// The image path from the product is treated as relative and appended to a fixed host.
		String logoUrl="http://www.shop.example"+entity.getImageString();
		ImageLoader imageLoader = ImageLoader.getInstance(); 
		// 使用默认配置初始化ImageLoader
	    imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	    imageLoader.displayImage(logoUrl, ivIcon);

	    // Alipay is the default channel each time the product is loaded.
	    pickType(0);
	}
	private void initView(){
		mtitleTextView.setText("选择支付");
		req = new PayReq();
	}
	
	@Event(value={R.id.iv_back,R.id.rlZhi,R.id.rlWei,R.id.rl_bottom,
			R.id.tvPayItem01,R.id.tvPayItem02},type=OnClickListener.class)
	private void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:	//返回
			finish();
			break;
		case R.id.rlZhi:
			pickType(0);
			break;
		case R.id.rlWei:
			pickType(1);
			break;
		// The bottom bar only opens the confirmation; no request is sent until its OK button is
		// pressed.
		case R.id.rl_bottom:
			showDialog("确定购买该产品？");
			break;
		// Switching to cash is refused for points-only products; otherwise the same highlight and
		// panel swap that getData uses is applied, and only when the kind actually changes.
		case R.id.tvPayItem01:
			if(canPayType==2){
				ToastUtils.showShort(getApplicationContext(),"该商品不支持现金付款");
				break;
			}
			if(payType!=0){
				payType=0;
				tvPayItem01.setTextColor(Color.parseColor("#b4880d"));
				tvPayItem02.setTextColor(ContextCompat.getColor(this, R.color.black));
				llPayItem01.setVisibility(View.VISIBLE);
				llPayItem02.setVisibility(View.GONE);
			}
			break;
		// Mirror of the cash case, refused for cash-only products.
		case R.id.tvPayItem02:
			if(canPayType==1){
				ToastUtils.showShort(getApplicationContext(),"该商品不支持积分付款");
				break;
			}
			if(payType!=1){
				payType=1;
				tvPayItem01.setTextColor(ContextCompat.getColor(this, R.color.black));
				tvPayItem02.setTextColor(Color.parseColor("#b4880d"));
				llPayItem01.setVisibility(View.GONE);
				llPayItem02.setVisibility(View.VISIBLE);
			}
			
			break;

		default:
			break;
		}
	}
	
	AlertDialog dialog;
	/**
	 * Builds a confirm dialog from a custom layout. The dialog is shown before the view is added
	 * with addContentView, and it is kept in a field so both button listeners can dismiss it.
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
				// Only points payments are checked against the balance. For example, totalScore 80
				// and handScore 100 shows the shortage toast and sends no order request; cash
				// payments always go to getOrdernum.
				if(payType==1&&totalScore<handScore){
					ToastUtils.showShort(getApplicationContext(),"积分不足，请用现金支付！");
				}
				else{
					getOrdernum();	
				}
			}
		});
		Button cancel = view.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	/**
	 * 积分支付后添加记录
	 */
	private void addPayOrder(){
		// Records a points payment under the order number just obtained, with fixed paystyle "2"
		// and orderstatus "2" and the point count as price. On code 1 it opens PaidAchieveActivity
		// with type "2".
		RequestParams params = new RequestParams(CommenUrl.getAddPay());
		params.addBodyParameter("orderId", orderNum);
		params.addBodyParameter("cid", chid);
		params.addBodyParameter("pid",handId);
		params.addBodyParameter("paystyle", "2");
		params.addBodyParameter("price",""+handScore);
		params.addBodyParameter("edate",""+handEdate);
		params.addBodyParameter("orderstatus", "2");
		params.addBodyParameter("terminal", getResources().getString(R.string.terminal));
		params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
		org.xutils.x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				Log.i("result",result);
				try {
					JSONObject object=new JSONObject(result);
					int code=object.getInt("code");
					switch (code) {
					case 1:
						startActivity(new Intent(getApplicationContext(),PaidAchieveActivity.class)
						.putExtra("price", ""+handScore)
						.putExtra("type", "2")
						.putExtra("payFrom", "1")
						.putExtra("handLid", lid));
						break;

					default:
						ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获取订单号
	 */
	private void getOrdernum() {
		// paystyle is payType+1, so cash sends 1 and points send 2; price is the formatted cash
		// amount or the point count to match.
		RequestParams params = new RequestParams(CommenUrl.getOutTradeNo());
		params.addBodyParameter("pid", handId);
		params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
		params.addBodyParameter("cid", chid);
		params.addBodyParameter("paystyle", (payType+1)+"");
		params.addBodyParameter("edate", handEdate+"");
		params.addBodyParameter("terminal", getResources().getString(R.string.terminal));
		switch (payType) {
		case 0:
			params.addBodyParameter("price", handPrice);
			break;
		case 1:
			params.addBodyParameter("price", ""+handScore);
			break;

		default:
			break;
		}
		
		org.xutils.x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {

			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				Log.i("result", result);
				try {
					JSONObject object = new JSONObject(result);
					int code=object.getInt("code");
					switch (code) {
					case 1:
						// The order number is stored before branching, because each next step
						// reads it from the field. Cash then goes to Alipay or WeChat by
						// selectType, and points go to addPayOrder.
						orderNum = object.getString("out_trade_no");
						switch (payType) {
						case 0:
							switch (selectType) {
							case 0:
								//支付宝支付
								getZhiSign();
								break;
							case 1:
								//微信支付
								getWeiSign();
								break;
							default:
								break;
							}
							break;
						case 1:
							//添加积分支付
							addPayOrder();
							break;

						default:
							break;
						}
						break;

					default:
						ToastUtils.showShort(getApplicationContext(),object.getString("message"));
						break;
				   }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * 支付宝签名
	 */
	private void getZhiSign() {
		// Asks the server to sign an Alipay order from the order number, name, content and cash
		// price; on code 1 the client builds the payment string itself.
		RequestParams params = new RequestParams(CommenUrl.getAlipaySign());
		params.addBodyParameter("out_trade_no", orderNum);
		params.addBodyParameter("subject", handName);
		params.addBodyParameter("body", handContent);
		params.addBodyParameter("total_fee", handPrice);
		org.xutils.x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				Log.i("result", result);
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					switch (code) {
					case 1:
						String sign = object.getString("sign");
						String orderInfo =getOrderInfo(handName, handContent, handPrice,orderNum);
						// The order string is built from the same name, content, price and order
						// number sent for signing, then the quoted sign and the sign_type pair
						// from getSignType are appended.
						final String payInfo = orderInfo + "&sign=\"" + sign+ "\"&"+getSignType();
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// PayTask.pay blocks until the payment flow ends, so it runs on a
								// new thread, and its result string is handed to mHandler instead
								// of touching the UI here.
								PayTask alipay = new PayTask(PayforActivity.this);
								String result = alipay.pay(payInfo, true);
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						break;
                    default:
                    	ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	
	/**
	 * 微信签名
	 */
	private void getWeiSign() {
		// Requests WeChat prepay data for the stored order and cash price; a code 1 response must
		// carry a data object with the seven fields copied into req.
		RequestParams params = new RequestParams(CommenUrl.getWeiSign());
		params.addBodyParameter("out_trade_no", orderNum);
		params.addBodyParameter("subject", handContent);
		params.addBodyParameter("body", handName);
		params.addBodyParameter("total_fee", handPrice);
		org.xutils.x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				Log.i("result", result);
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					switch (code) {
					case 1:
						JSONObject dataObject = object.getJSONObject("data");

						req.appId = dataObject.getString("appid");
						req.partnerId = dataObject.getString("partnerid");
						req.prepayId = dataObject.getString("prepayid");
						req.packageValue = dataObject.getString("package");
						req.nonceStr = dataObject.getString("noncestr");
						req.timeStamp = dataObject.getString("timestamp");
						req.sign = dataObject.getString("sign");
						// The request is sent only when all seven fields are non-empty; if any one
						// is empty, a data error toast is shown and nothing is sent.
						if(!TextUtils.isEmpty(req.appId)&&!TextUtils.isEmpty(req.partnerId)
								&&!TextUtils.isEmpty(req.prepayId)&&!TextUtils.isEmpty(req.packageValue)
								&&!TextUtils.isEmpty(req.nonceStr)&&!TextUtils.isEmpty(req.timeStamp)
								&&!TextUtils.isEmpty(req.sign)){
							// Stores the order number, price, the value 1 and lid through DataUtil
							// before the request is handed to WeChat.
							new DataUtil(getApplicationContext()).writeWxId(orderNum, handPrice, 1,lid);
							// The app id is registered on msgApi right before each send.
							msgApi.registerApp("YOUR_WX_APP_ID");
							msgApi.sendReq(req);
						}
						else{
							ToastUtils.showShort(getApplicationContext(),"数据异常，请稍后再试！");		
						}
						break;
	                default:
	                	ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	

	/**
	 * Created on the main thread with the activity, so Alipay results posted from the worker
	 * thread are handled there. Status "9000" opens PaidAchieveActivity with the cash price and
	 * type "1", "8000" shows the pending toast, and any other status shows a failure toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					startActivity(new Intent(getApplicationContext(),PaidAchieveActivity.class)
					.putExtra("price", handPrice)
					.putExtra("type", "1")
					.putExtra("payFrom", "1")
					.putExtra("handLid", lid));
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtils.showShort(getApplicationContext(),"支付结果确认中");

					} else {
						ToastUtils.showShort(getApplicationContext(),"支付失败");
					
					}
				}
				break;
			}

			default:
				break;
			}
		};
	};

	/**
	 * create the order info. 创建订单信息
	 */
	private String getOrderInfo(String subject, String body, String price,String outTradeNo) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://www.shop.example/alipay/alipayCallBackByApp.do" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// Produces key="value" pairs joined by &, for example
		// partner="…"&seller_id="…"&out_trade_no="…" through to &it_b_pay="30m", in the fixed
		// order above; the values are concatenated as given.
		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private String getSignType() {
		// Appended after the sign in getZhiSign to complete the payment string.
		return "sign_type=\"RSA\"";
	}
	
	
	/**
	 * 选择支付类型
	 * @param type
	 */
	private void pickType(int type){
		// Stores the chosen channel that getOrdernum reads, then redraws the two radio icons.
		selectType=type;
		reseatType(selectType);
	}
	/**
	 * 刷新选择支付
	 * @param type
	 */
	private void reseatType(int type){
		// Both icons are reset first so that only the chosen one shows as picked; a type other
		// than 0 or 1 leaves both unpicked.
		ivZhi.setBackgroundResource(R.drawable.address_unpick);
		ivWei.setBackgroundResource(R.drawable.address_unpick);
		switch (type) {
		case 0:
			ivZhi.setBackgroundResource(R.drawable.address_pick);
			break;
		case 1:
			ivWei.setBackgroundResource(R.drawable.address_pick);
			break;
		default:
			break;
		}
	}

}
