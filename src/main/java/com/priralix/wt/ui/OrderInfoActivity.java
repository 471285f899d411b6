/*
 * Shows the details of one purchase, which arrives in the launching Intent as a serialized
 * MyBoughtInfo. onCreate fills the injected text views, shows either the cash price or the points
 * cost depending on the pay style, and loads the item picture with Universal Image Loader. It also
 * keeps the item id in handId. When the body area is tapped, the click handler passes that id as
 * the "id" extra to ProductActivity; the back icon just finishes.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.priralix.wt.entity.MyBoughtInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvoria.bjdkj.ui.ProductActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单页面
 */
public class OrderInfoActivity extends Activity {
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.rlBody)
    RelativeLayout rlBody;
    @ViewInject(R.id.tv_order) TextView tv_order;
    @ViewInject(R.id.tv_pname) TextView tv_pname;
    @ViewInject(R.id.tv_cid) TextView tv_cid;
    @ViewInject(R.id.tv_cname) TextView tv_cname;
    @ViewInject(R.id.tv_type) TextView tv_type;
    @ViewInject(R.id.tv_price) TextView tv_price;
    @ViewInject(R.id.tv_paytype) TextView tv_paytype;
    @ViewInject(R.id.tv_buytime) TextView tv_buytime;
    @ViewInject(R.id.iv_daka_photo) ImageView iv_pic;
    @ViewInject(R.id.tv_lasttime) TextView tv_lasttime;

    /**
     * Filled in onCreate from info.getId() and read only when rlBody is clicked, so it always
     * refers to the purchase currently on screen.
     */
    private String handId ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        // Must run after setContentView so each @ViewInject field can be found in the inflated
        // layout; before this call every view field is still null.
        x.view().inject(this);
        // Callers must put a MyBoughtInfo under exactly this key, because every following line
        // reads from info without checking it.
        MyBoughtInfo info = (MyBoughtInfo) getIntent().getSerializableExtra("MyBoughtInfo");
        mtitleTextView.setText("订单详情");
        handId = info.getId();
        tv_order.setText(info.getOrderId());
        tv_pname.setText(info.getCName());
        tv_cid.setText(info.getPid());
        tv_cname.setText(info.getTitleString());
        tv_type.setText(info.getTypeName());
        tv_buytime.setText(info.getSDate());
        tv_lasttime.setText(info.getEDate());
        // Only pay style 1 is treated as a cash payment and shows getPrice() with the currency
        // suffix; any other value, for example 0 or 2, shows getPoint() with the points suffix.
        switch (info.getPayStyle()){
            case 1:
                tv_paytype.setText("货币支付");
                tv_price.setText(info.getPrice()+"元");
                break;
            default:
                tv_paytype.setText("积分支付");
                tv_price.setText(info.getPoint()+"积分");
                break;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is initialised with the default configuration on every onCreate, before
        // displayImage is called. The image path from the entity is appended directly to a fixed
        // host string.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        imageLoader.displayImage("http://www.shop.example"+info.getImageString(),iv_pic);
    }

    /**
     * xUtils binds this method as the click listener for both ids during x.view().inject, which is
     * why it can stay private.
     */
    @Event(value = {R.id.iv_back,R.id.rlBody},type = View.OnClickListener.class)
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlBody:
                startActivity(new Intent(getApplicationContext(), ProductActivity.class).putExtra("id",handId));
                break;
            default:
                break;
        }
    }
}
