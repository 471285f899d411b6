/*
 * Confirms a completed purchase. It reads the string extras "type", "price", "payFrom" and
 * "handLid" from the Intent and labels the price as cash or points. When a lecture id is supplied,
 * it books that lecture, and then it plays a success tick animation. The parsed payFrom value is
 * kept in a field until the confirm button is tapped, where it decides which earlier screens are
 * closed through their static activity references. addLive sends the lecture id and the current
 * user id through an xUtils GET request and parses the code from the reply.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.priralix.wt.mysweetdialog.SuccessTickView;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付成功页面
 */
public class PaidAchieveActivity extends Activity {

    @ViewInject(R.id.iv_back) ImageView iv_back;
    @ViewInject(R.id.tv_title) TextView mtitleTextView;
    @ViewInject(R.id.success_frame)  FrameLayout mSuccessFrame;
    @ViewInject(R.id.success_tick)  SuccessTickView mSuccessTick;
    @ViewInject(R.id.mask_left)  View mSuccessLeftMask;
    @ViewInject(R.id.mask_right)  View mSuccessRightMask;
    @ViewInject(R.id.tv_price)  TextView mTvPrice;
    @ViewInject(R.id.btnAchieve)  Button btnAchieve;
    @ViewInject(R.id.tv_dis)  TextView mTvDis;
    private AnimationSet mSuccessLayoutAnimSet;
    private Animation mSuccessBowAnim;
    /**
     * Parsed from the "payFrom" extra. Values 1 and 2 choose the extra screens to close in the
     * click handler; any other value closes only this screen.
     */
    private int payFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_achieve);
        x.view().inject(this);
        Intent intent = getIntent();
        // All four extras must be present. Their values are used directly through equals and
        // parseInt, so a missing extra throws here or a few lines below. A "type" of "1" gives the
        // cash label; any other value gives the points label.
        if(intent.getStringExtra("type").equals("1")){
            mTvPrice.setText("金额：" +intent.getStringExtra("price")+"元");
        }else{
            mTvPrice.setText("积分：" +intent.getStringExtra("price")+"积分");
        }

        // Throws NumberFormatException unless the extra is plain integer text such as "1" or "2".
        payFrom = Integer.parseInt(intent.getStringExtra("payFrom"));
        String lid = intent.getStringExtra("handLid");

        // A lid of "0" means there is no lecture to book. Any other value, such as "12", is sent
        // through addLive before the animations start.
        if(!lid.equals("0")){
            addLive(lid);
        }

        mtitleTextView.setText("购买通知");

        // The set is expected to hold at least two child animations: index 0 drives the left mask
        // and index 1 drives the right mask.
        mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(
                getApplicationContext(), R.anim.success_mask_layout);
        mSuccessBowAnim = OptAnimationLoader.
                loadAnimation(getApplicationContext(), R.anim.success_bow_roate);
        mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
        mSuccessRightMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(1));
        // The mask animations are started, cleared, and then started again once the frame is
        // visible, so the visible run begins only after the frame is shown.
        mSuccessTick.clearAnimation();
        mSuccessLeftMask.clearAnimation();
        mSuccessRightMask.clearAnimation();
        mTvDis.setText("购买成功!");
        mSuccessFrame.setVisibility(View.VISIBLE);
        mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
        mSuccessRightMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(1));
        mSuccessTick.startTickAnim();
        // startAnimation replaces the animation the right mask already has, so that mask ends up
        // running the bow rotation rather than its layout child.
        mSuccessRightMask.startAnimation(mSuccessBowAnim);

    }

    @Event(value = {R.id.iv_back,R.id.btnAchieve},type = View.OnClickListener.class)
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btnAchieve:
                // payFrom 1 closes PayforActivity. payFrom 2 opens MyAccountActivity and closes
                // AdvanceProductActivity. Both cases depend on those classes' static activity
                // fields holding live instances. In every case this screen finishes afterwards.
                switch (payFrom){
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
            default:
                break;
        }
    }

    /**
     * 请求预约讲座
     */
    private void addLive(String lid){
        RequestParams params = new RequestParams(CommenUrl.setLectureYy());
        params.addBodyParameter("lid",lid);
        params.addBodyParameter("mid",new DataUtil(getApplicationContext()).getUser());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The code is read but never stored. A reply that is not JSON, or that has no
                    // code field, is caught and its stack trace is printed.
                    jsonObject.getInt("code");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are all ignored, so a failed booking leaves this
            // screen unchanged.
            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
