/*
 * Shows six prepaid point packages fetched from the server, lets the user pick one and a payment
 * method, then creates an order and pays through Alipay or WeChat. onCreate binds the views,
 * starts two GET requests (the package list and a description text) and wires one click listener
 * for every control. Tapping a card records its index in lastPick and opens a bottom popup for
 * choosing the payment method. Confirming posts the package price and points to get an order
 * number, then requests a signature for the chosen method. An Alipay result comes back through
 * mHandler; a WeChat request is only sent from here.
 */
package com.evbenex.tp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.priralix.wt.alipay.PayResult;
import com.priralix.wt.entity.PointInfo;
import com.priralix.wt.ui.PaidAchieveActivity;
import com.priralix.wt.untils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 预付产品充值
 *
 */
public class AdvanceProductActivity extends Activity implements View.OnClickListener{
    private ImageView iv_back;

    private TextView mtitleTextView;
    /**
     * Filled by getPointDecrib with the server's description text, or with a fixed fallback when
     * the response code is not 1.
     */
    private TextView tvDestrib;
    /**
     * The tvItemN1, tvItemN2 and tvItemN3 fields form a grid: row N shows package N from mDatas,
     * and columns 1 to 3 hold its name with a yuan suffix, its gift amount and its point total.
     */
    private TextView tvItem01;
    private TextView tvItem11;
    private TextView tvItem21;
    private TextView tvItem31;
    private TextView tvItem41;
    private TextView tvItem51;

    private TextView tvItem02;
    private TextView tvItem12;
    private TextView tvItem22;
    private TextView tvItem32;
    private TextView tvItem42;
    private TextView tvItem52;

    private TextView tvItem03;
    private TextView tvItem13;
    private TextView tvItem23;
    private TextView tvItem33;
    private TextView tvItem43;
    private TextView tvItem53;
    /**
     * Clickable cards for the six packages; the digit in each name is the index stored in lastPick
     * and used to read mDatas.
     */
    private LinearLayout llItem0;
    private LinearLayout llItem1;
    private LinearLayout llItem2;
    private LinearLayout llItem3;
    private LinearLayout llItem4;
    private LinearLayout llItem5;
    /**
     * Inflated payment-method layout hosted by pop; the cancel, Alipay, WeChat and confirm
     * controls are looked up inside it, not in the activity layout.
     */
    private View viewPopwindow;
    private RelativeLayout rl_cancle,rl_zhi,rl_wei;
    private ImageView iv_wei,iv_zhi;
    private TextView tvSure;
    /**
     * 0 selects the Alipay path and 1 the WeChat path in getOrdernum; it starts at 0 to match the
     * Alipay icon that initUI highlights first.
     */
    private int selectPayment = 0;
    private PopupWindow pop;
    /**
     * Made visible whenever pop is shown and hidden on every path that dismisses it.
     */
    private View myView;
    /**
     * Values 0 to 5 index both the cards and mDatas; 6 matches no case in clearPickState and, with
     * six packages loaded, fails the size check in getOrdernum.
     */
    private int lastPick = 6;//默认未选中任何充值套餐
    /**
     * Price of the picked package formatted by fnum; set in getOrdernum and reused by both
     * signature requests and by writeWxId.
     */
    private String handPrice;
    /**
     * Order number from the order response; both signature requests and writeWxId read it.
     */
    private String orderNum;
    /**
     * Filled in response order by getPointRecharge; position i belongs to card i.
     */
    private List<PointInfo> mDatas=new ArrayList<PointInfo>();
    private AlertDialog dialog;
    /**
     * Formats a price with at least one integer digit, exactly two decimals and no grouping, so
     * 100 becomes 100.00.
     */
    DecimalFormat fnum = new DecimalFormat("##0.00");
    /**
     * Static handle set to the latest instance in onCreate.
     */
    public static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_product);
        activity = this;
        // initUI must run before getData, because the response callbacks write into views that
        // initUI binds.
        initUI();
        getData();
        // Called after initUI because the listeners are set on views that initUI binds, including
        // those inside the popup layout.
        initOnClick();
    }
    private void getData() {
        getPointRecharge();
        getPointDecrib();
    }
    /**
     * 获取积分充值套餐
     */
    private void getPointRecharge() {
        // Each element of the data array is parsed with Gson into a PointInfo and appended to
        // mDatas; the cards are filled only after the whole array is read. A non-1 code shows the
        // server message, and a JSON error is only logged, so the cards keep their layout text.
        RequestParams params = new RequestParams(CommenUrl.getPointRecharge());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    if(object.getInt("code")==1){
                        JSONArray array=object.getJSONArray("data");
                        for (int i=0;i<array.length();i++){
                            JSONObject mObject=array.getJSONObject(i);
                            Gson gson=new Gson();
                            PointInfo entity=gson.fromJson(mObject.toString(),PointInfo.class);
                            mDatas.add(entity);
                        }
                        // initDatas reads indexes 0 to 5, so it needs at least six packages in the
                        // array.
                        initDatas();
                    }else{
                        ToastUtils.showShort(getApplicationContext(),object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getApplicationContext(),"服务器连接失败，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * 查询产品描述
     */
    private void getPointDecrib() {
        // The response's data field is a plain string shown as-is in tvDestrib.
        RequestParams params = new RequestParams(CommenUrl.getProductDescrib());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    if(object.getInt("code")==1){
                        tvDestrib.setText(object.getString("data"));
                    }else{
                        tvDestrib.setText("产品描述暂无!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getApplicationContext(),"服务器连接失败，请检查网络");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Every control shares this activity as its listener; onClick tells them apart by view id.
     */
    private void initOnClick() {
        iv_back.setOnClickListener(this);
        llItem0.setOnClickListener(this);
        llItem1.setOnClickListener(this);
        llItem2.setOnClickListener(this);
        llItem3.setOnClickListener(this);
        llItem4.setOnClickListener(this);
        llItem5.setOnClickListener(this);
        rl_cancle.setOnClickListener(this);
        rl_zhi.setOnClickListener(this);
        rl_wei.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    /**
     * Binds the activity views, creates the reusable WeChat request and builds the payment popup
     * once, so later code only shows or hides it.
     */
    private void initUI(){
        iv_back= findViewById(R.id.iv_back);
        mtitleTextView= findViewById(R.id.tv_title);
        tvDestrib= findViewById(R.id.tvDestrib);
        tvItem01= findViewById(R.id.tvItem01);
        tvItem11= findViewById(R.id.tvItem11);
        tvItem21= findViewById(R.id.tvItem21);
        tvItem31= findViewById(R.id.tvItem31);
        tvItem41= findViewById(R.id.tvItem41);
        tvItem51= findViewById(R.id.tvItem51);
        tvItem02= findViewById(R.id.tvItem02);
        tvItem12= findViewById(R.id.tvItem12);
        tvItem22= findViewById(R.id.tvItem22);
        tvItem32= findViewById(R.id.tvItem32);
        tvItem42= findViewById(R.id.tvItem42);
        tvItem52= findViewById(R.id.tvItem52);
        tvItem03= findViewById(R.id.tvItem03);
        tvItem13= findViewById(R.id.tvItem13);
        tvItem23= findViewById(R.id.tvItem23);
        tvItem33= findViewById(R.id.tvItem33);
        tvItem43= findViewById(R.id.tvItem43);
        tvItem53= findViewById(R.id.tvItem53);
        llItem0= findViewById(R.id.llItem0);
        llItem1= findViewById(R.id.llItem1);
        llItem2= findViewById(R.id.llItem2);
        llItem3= findViewById(R.id.llItem3);
        llItem4= findViewById(R.id.llItem4);
        llItem5= findViewById(R.id.llItem5);
        myView= findViewById(R.id.myView);
        mtitleTextView.setText("预付产品");
        // One PayReq is reused; getWeiSign overwrites all seven fields before each send.
        req = new PayReq();
        //支付popupwindow
        viewPopwindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_paymentnew,null);
        // The popup content must be focusable to receive the back key handled by the key listener
        // below.
        viewPopwindow.setFocusable(true);
        viewPopwindow.setFocusableInTouchMode(true);
        rl_cancle= viewPopwindow.findViewById(R.id.rl_cancle);
        rl_zhi= viewPopwindow.findViewById(R.id.rl_zhi);
        rl_wei= viewPopwindow.findViewById(R.id.rl_wei);
        iv_wei= viewPopwindow.findViewById(R.id.iv_wei);
        iv_zhi= viewPopwindow.findViewById(R.id.iv_zhi);
        tvSure= viewPopwindow.findViewById(R.id.tvSure);
        //默认支付宝支付
        iv_zhi.setBackgroundResource(R.drawable.payment_pick);
        iv_wei.setBackgroundResource(R.drawable.address_unpick);
        // Full width and content height; passing true makes the popup focusable, so key events go
        // to its content.
        pop = new PopupWindow(viewPopwindow, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        pop.setAnimationStyle(R.style.MenuAnimationFade);
        pop.setFocusable(true);
        // Back closes the popup and hides myView, returning true to consume the key; other keys
        // return false and pass on.
        viewPopwindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    pop.dismiss();
                    myView.setVisibility(View.GONE);
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * 把数据设置到界面上
     */
    private void initDatas() {
        // Name is shown as the price and is later parsed as a number in getOrdernum; for a name of
        // 100 the card reads 100元.
        tvItem01.setText(mDatas.get(0).getName()+"元");
        tvItem11.setText(mDatas.get(1).getName()+"元");
        tvItem21.setText(mDatas.get(2).getName()+"元");
        tvItem31.setText(mDatas.get(3).getName()+"元");
        tvItem41.setText(mDatas.get(4).getName()+"元");
        tvItem51.setText(mDatas.get(5).getName()+"元");
        tvItem02.setText("赠送"+mDatas.get(0).getAccount()+"元");
        tvItem12.setText("赠送"+mDatas.get(1).getAccount()+"元");
        tvItem22.setText("赠送"+mDatas.get(2).getAccount()+"元");
        tvItem32.setText("赠送"+mDatas.get(3).getAccount()+"元");
        tvItem42.setText("赠送"+mDatas.get(4).getAccount()+"元");
        tvItem52.setText("赠送"+mDatas.get(5).getAccount()+"元");
        tvItem03.setText("合计等值积分\n"+mDatas.get(0).getPoint());
        tvItem13.setText("合计等值积分\n"+mDatas.get(1).getPoint());
        tvItem23.setText("合计等值积分\n"+mDatas.get(2).getPoint());
        tvItem33.setText("合计等值积分\n"+mDatas.get(3).getPoint());
        tvItem43.setText("合计等值积分\n"+mDatas.get(4).getPoint());
        tvItem53.setText("合计等值积分\n"+mDatas.get(5).getPoint());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Whenever the activity comes back to the front, it starts with the popup closed and
        // myView hidden.
        if (pop.isShowing()) {
            pop.dismiss();
            myView.setVisibility(View.GONE);
        }
    }

    // 支付弹窗显示控制
    private void changePopupWindowState() {
        // Toggles: the same call closes the popup when it is open and opens it otherwise, so each
        // path that calls this expects the current state.
        if (pop.isShowing()) {
            pop.dismiss();
            myView.setVisibility(View.GONE);
        } else {
            // The title view only provides the window token; Gravity.BOTTOM with zero offsets pins
            // the popup to the bottom of the screen.
            pop.showAtLocation(mtitleTextView, Gravity.BOTTOM, 0, 0);
            myView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // Card taps share one pattern: reset the previous card, store the new index, highlight
            // it and toggle the popup. For example, with lastPick 2, tapping llItem4 restores card
            // 2, sets lastPick to 4 and highlights card 4.
            case R.id.llItem0:
                clearPickState(lastPick);
                lastPick = 0;
                llItem0.setBackgroundResource(R.drawable.frame_item_advance_pick);
                changePopupWindowState();
                break;
            case R.id.llItem1:
                clearPickState(lastPick);
                lastPick = 1;
                llItem1.setBackgroundResource(R.drawable.frame_item_advance_pick);
                changePopupWindowState();
                break;
            case R.id.llItem2:
                clearPickState(lastPick);
                lastPick = 2;
                llItem2.setBackgroundResource(R.drawable.frame_item_advance_pick);
                changePopupWindowState();
                break;
            case R.id.llItem3:
                clearPickState(lastPick);
                lastPick = 3;
                llItem3.setBackgroundResource(R.drawable.frame_item_advance_pick);
                changePopupWindowState();
                break;
            case R.id.llItem4:
                clearPickState(lastPick);
                lastPick = 4;
                llItem4.setBackgroundResource(R.drawable.frame_item_advance_pick);
                changePopupWindowState();
                break;
            case R.id.llItem5:
                clearPickState(lastPick);
                lastPick = 5;
                llItem5.setBackgroundResource(R.drawable.frame_item_advance_pick);
                changePopupWindowState();
                break;
                // Cancel sits inside the open popup, so the toggle here closes it; lastPick goes
                // back to 6 so no package stays selected.
                case R.id.rl_cancle:
                    clearPickState(lastPick);
                    lastPick = 6;
                    changePopupWindowState();
                    break;
                // Payment rows only change the method and icons; the popup stays open.
                case R.id.rl_wei:
                    selectPayment(1);
                    break;
                case R.id.rl_zhi:
                    selectPayment(0);
                    break;
                // Tapping confirm only asks for confirmation; the order is created from the
                // dialog's OK button.
                case R.id.tvSure:
                    showDialog("确定充值积分？");
                    break;
            default:
                break;
        }
    }

    /**
     * 弹出确认对话框
     * @param title
     */
    private void showDialog(String title) {
        // The dialog is shown first and its content added afterwards with addContentView.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        View view = View.inflate(this, R.layout.view_dialog_exist, null);
        TextView tvTitle= view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        Button ok = view.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order request is asynchronous, so the dialog closes at once while the
                // request is still running.
                getOrdernum();
                dialog.dismiss();
            }
        });
        Button cancel = view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 获取订单号码
     */
    private void getOrdernum() {
        // Guards against no package being picked (lastPick 6) or the list not being loaded yet,
        // since both would read past mDatas.
        if (lastPick >= mDatas.size()) {
            ToastUtils.showShort(getApplicationContext(),"数据异常，请稍后再试！");
            return;
        }
        // The package name is parsed as a float and reformatted, so a name of 100 gives 100.00 and
        // 0.5 gives 0.50; a name that is not numeric throws NumberFormatException here.
        handPrice=fnum.format(Float.parseFloat(mDatas.get(lastPick).getName()));
        RequestParams params = new RequestParams(CommenUrl.getPointOrderNum());
        // The body carries the user id from DataUtil, the formatted price, the package points and
        // the terminal string resource.
        params.addBodyParameter("mid",new DataUtil(getApplicationContext()).getUser());
        params.addBodyParameter("price",handPrice);
        params.addBodyParameter("point",mDatas.get(lastPick).getPoint());
        params.addBodyParameter("terminal",getResources().getString(R.string.terminal));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                try {
                    JSONObject object = new JSONObject(result);
                    // On code 1 the returned order number is stored and the payment path is chosen
                    // from selectPayment as it stands when the response arrives.
                    switch (object.getInt("code")){
                        case 1:
                            orderNum=object.getString("out_trade_no");
                            switch (selectPayment){
                                case 0:
                                    getZhiSign();
                                    break;
                                case 1:
                                    getWeiSign();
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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 微信签名
     */
    private void getWeiSign() {
        // Posts the order number, a fixed subject, the package name with a yuan suffix and the
        // price, and expects the seven WeChat payment fields under data.
        RequestParams params = new RequestParams(CommenUrl.getWeiSign());
        params.addBodyParameter("out_trade_no",orderNum);
        params.addBodyParameter("subject","预付产品");
        params.addBodyParameter("body",mDatas.get(lastPick).getName()+"元");
        params.addBodyParameter("total_fee",handPrice);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                try {
                    JSONObject object = new JSONObject(result);
                    switch (object.getInt("code")){
                        case 1:
                            JSONObject dataObject=object.getJSONObject("data");
                            req.appId  =dataObject.getString("appid");
                            req.partnerId = dataObject.getString("partnerid");
                            req.prepayId = dataObject.getString("prepayid");
                            req.packageValue = dataObject.getString("package");
                            req.nonceStr = dataObject.getString("noncestr");
                            req.timeStamp = dataObject.getString("timestamp");
                            req.sign = dataObject.getString("sign");

                            // The request is sent only when all seven fields are non-empty; any
                            // empty field shows an error toast instead.
                            if(TextUtils.isEmpty(req.appId)||TextUtils.isEmpty(req.partnerId)||
                                    TextUtils.isEmpty(req.prepayId)||TextUtils.isEmpty(req.packageValue)||
                                    TextUtils.isEmpty(req.nonceStr)||TextUtils.isEmpty(req.timeStamp)||
                                    TextUtils.isEmpty(req.sign)){
                                ToastUtils.showShort(getApplicationContext(),"数据异常，请稍后再试！");
                            }else{
                                // Stores the order number and price through DataUtil before the
                                // request leaves the app; this class handles no WeChat result, and
                                // registerApp is called before sendReq each time.
                                new DataUtil(getApplicationContext()).writeWxId(orderNum,handPrice,2,"0");
                                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                                msgApi.sendReq(req);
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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 支付宝签名
     */
    private void getZhiSign() {
        // Posts the same order fields as getWeiSign, but the response here is only a signature;
        // the order string itself is built locally by getOrderInfo.
        RequestParams params = new RequestParams(CommenUrl.getPointZhiSigh());
        params.addBodyParameter("out_trade_no",orderNum);
        params.addBodyParameter("subject","预付产品");
        params.addBodyParameter("body",mDatas.get(lastPick).getName()+"元");
        params.addBodyParameter("total_fee",handPrice);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                try {
                    JSONObject object = new JSONObject(result);
                    switch (object.getInt("code")){
                        case 1:
                            String sign=object.getString("sign");
                            final String orderInfo = getOrderInfo("预付产品", mDatas.get(lastPick).getName()+"元", handPrice,orderNum);
                            // The signature is appended after the order string, then the sign
                            // type. The string ends
                            // …&it_b_pay="30m"&sign="<sign>"&sign_type="RSA".
                            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(AdvanceProductActivity.this);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(payInfo, true);

                                    // The pay call blocks until the user finishes, so it runs on
                                    // this worker thread; the result string goes to mHandler for
                                    // UI work on the main thread.
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 在子线程中调用支付
                            Thread payThread = new Thread(payRunnable);
                            // Starting a new thread keeps the blocking pay call off the main
                            // thread; each confirmed order starts its own thread.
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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getApplicationContext(),"服务器异常，请稍后再试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 支付宝支付结果处理
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created in a field initializer while the activity is built on the main thread, so its
     * messages are handled on the main looper where views and activities can be started.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw result string returned by PayTask.pay into parts
                    // such as resultStatus.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the receipt screen gets the package name as price, plus fixed
                        // type, payFrom and handLid values, and this activity finishes.
                        startActivity(new Intent(getApplicationContext(), PaidAchieveActivity.class).putExtra("price",mDatas.get(lastPick).getName()).putExtra("type","1").putExtra("payFrom","2").putExtra("handLid","0"));
                        finish();
                    } else {
                        // “8000”表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showShort(getApplicationContext(),"支付结果确认中");
                        } else {
                            // 其他值视为支付失败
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
     * 支付宝支付业务：入参pid值
     */
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    /**
     * 支付宝账户登录名
     */
    public static final String SELLER = "seller@pay.example";
    /**
     * 拼接支付宝订单信息
     */
    private String getOrderInfo(String subject, String body, String price,String orderNum) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject+ "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://www.pay.example/alipay/alipayCallBackByAccountApp.do" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // Each value is wrapped in double quotes and pairs are joined with ampersands, so for
        // order 123 the string begins partner="…"&seller_id="…"&out_trade_no="123".
        return orderInfo;
    }
    /**
     * get the sign type we use. 获取签名方式
     *
     */
    private String getSignType() {
        // Appended after the sign pair in payInfo, so the sign type comes last.
        return "sign_type=\"RSA\"";
    }
    /**
     * 微信支付专用
     */
    PayReq req;
    /**
     * Built when the instance is created, using this activity as context and a fixed app id;
     * getWeiSign registers the same id before sending.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    /**
     * 清除上次选中套餐的背景
     */
    private void clearPickState(int lastPick2) {
        // Only 0 to 5 map to cards, so the value 6 falls through to default and changes nothing.
        switch (lastPick2) {
            case 0:
                llItem0.setBackgroundResource(R.drawable.frame_item_advance);
                break;
            case 1:
                llItem1.setBackgroundResource(R.drawable.frame_item_advance);
                break;
            case 2:
                llItem2.setBackgroundResource(R.drawable.frame_item_advance);
                break;
            case 3:
                llItem3.setBackgroundResource(R.drawable.frame_item_advance);
                break;
            case 4:
                llItem4.setBackgroundResource(R.drawable.frame_item_advance);
                break;
            case 5:
                llItem5.setBackgroundResource(R.drawable.frame_item_advance);
                break;
            default:
                break;

        }
    }
    /**
     * 设置支付方式
     *
     */
    private void selectPayment(int i) {
        // Both icons are reset first, so exactly one is highlighted for 0 or 1; any other value is
        // still stored but leaves both unpicked.
        iv_zhi.setBackgroundResource(R.drawable.address_unpick);
        iv_wei.setBackgroundResource(R.drawable.address_unpick);
        selectPayment=i;
        switch (i) {
            case 0:
                iv_zhi.setBackgroundResource(R.drawable.payment_pick);
                break;
            case 1:
                iv_wei.setBackgroundResource(R.drawable.payment_pick);
                break;

            default:
                break;

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        /* 关闭弹出框 */
        if (pop.isShowing()) {
            // Leaving the foreground closes the popup and hides myView, matching onResume.
            pop.dismiss();
            myView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the popup reference after the activity is destroyed; no lifecycle callback that
        // reads pop follows onDestroy.
        pop = null;
    }
}
