/*
 * Shows one lecture's details from a serialized LectureInfo argument, and lets the user toggle a
 * "collected" flag on the server and share the lecture through the Umeng share panel. onCreateView
 * inflates the layout, looks up the views, fills them from the argument and wires the click
 * handlers, then starts a separate request for the user's invite code. The isSubscribe field links
 * three places: initData seeds it from the lecture, collect sends its opposite, and the collect
 * response overwrites it. inviteCode arrives asynchronously, so a share made before that response
 * builds its text without the invite line.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LectureFragment01 extends Fragment {

    private View view;
    LectureInfo info;
    TextView mLectureTitle, mLectureDaka, mLectureTime, mLectureShare, mLectureOutline,mCollect;
    /**
     * Collected state of this lecture: 0 means collected, 1 means not collected; seeded in
     * initData and updated only by server response codes in collect.
     */
    int isSubscribe = 1;
    /**
     * Stays null until getInviteCode gets a response with code 1; the share handler checks it each
     * time it builds text.
     */
    private            String  inviteCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lecture_01, container, false);
        // initView must run before initData, because initData writes into the TextViews that
        // initView looks up.
        initView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = (LectureInfo) bundle.getSerializable("lectureInfo");
            if (null != info) {
                initData();
                getInviteCode();
            }
        }

        return view;
    }

    /**
     * Fetches the stored user's profile and keeps its "yqm" field as inviteCode. Errors,
     * cancellation and codes other than 1 are ignored, so inviteCode stays empty and sharing uses
     * the shorter text.
     */
    private void getInviteCode(){

        RequestParams params = new RequestParams(CommenUrl.getUserInfo());
        params.addBodyParameter("id", new DataUtil(getActivity()).getUser());
        x.http().get(params, new Callback.CommonCallback<String>() {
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

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (1 == code) {
                        JSONObject object=jsonObject.getJSONObject("data");
                        inviteCode=object.getString("yqm");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
}


    private void initView() {
        mLectureTitle = view.findViewById(R.id.tv_title);
        mLectureDaka = view.findViewById(R.id.tv_daka);
        mLectureTime = view.findViewById(R.id.tv_time);
        mLectureShare = view.findViewById(R.id.tv_share);
        mLectureOutline = view.findViewById(R.id.tv_outline);
        mCollect = view.findViewById(R.id.tv_collect);
    }

    private void initData() {
        mLectureTitle.setText(info.getName());
        mLectureDaka.setText(info.gettName());
        mLectureTime.setText(info.getStime());
        mLectureOutline.setText(info.getOutline());
        Log.i("lIsSubscribe",info.getlIsSubscribe()+"");
        // A lecture flag of 0 means already collected; the label and isSubscribe are set to match
        // so the first tap sends the reverse request.
        if(info.getlIsSubscribe()==0){
            mCollect.setText("已收藏");
            isSubscribe= 0;
        }
        mCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataUtil dataStoreUtil = new DataUtil(getActivity());
                // An empty stored user id is treated as logged out, so the user is sent to login
                // and no request is made.
                if(dataStoreUtil.getUser().equals("")){
                    ToastUtil.showToast(getActivity(), "请先登陆");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else if(info.getIdString()==0||info.getMid()==0){
                    ToastUtils.showShort(getActivity(),"数据异常，请稍后再试！");
                }else {
                    collect();
                }
            }
        });
        mLectureShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lecture with an empty name makes the share button do nothing.
                if (!TextUtils.isEmpty(info.getName())) {
                    String shareText="";
                    // Without an invite code the text has the expert, time and channel lines. With
                    // a code such as "ABC" the same three lines follow an extra first line that
                    // carries it.
                    if(TextUtils.isEmpty(inviteCode)){
                         shareText = "大咖:" + info.gettName() + "\n时间:"
                                + info.getStime() + "\n频道:" + info.getcName();
                    }else
                        shareText = "我的邀请码:"+inviteCode+"\n大咖:" + info.gettName() + "\n时间:"
                                + info.getStime() + "\n频道:" + info.getcName();
                    new ShareAction(getActivity())
                            .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                            .withTitle(info.getName())
                            .withText(shareText)
                            .withMedia(new UMImage(getActivity(), "http://www.host.example" + info.getLogo()))
                            .withTargetUrl("http://m.host.example/wap.php?m=Wap&c=Lecture&a=view&id=" + info.getIdString())
                            .setCallback(umShareListener)
                            .open();
                }
            }
        });
    }

    /**
     * Reports the share outcome as a toast; the WEIXIN_FAVORITE target is worded as a successful
     * collect rather than a share.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(getActivity(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Posts a toggle with subType 1 and the inverse of isSubscribe: starting from 1, it sends
     * isSubscribe=0; a reply with code 1 sets the label to collected and isSubscribe to 0, so the
     * next tap sends 1, and code 2 restores the label and isSubscribe to 1.
     */
    private void collect() {
        RequestParams params = new RequestParams(CommenUrl.getSub());
        DataUtil dataStoreUtil = new DataUtil(getActivity());
        if (dataStoreUtil.getUser().equals("")) {
            // Used in place of a user id when the stored user id is empty.
            params.addBodyParameter("mid", "66");
        }else {
            params.addBodyParameter("mid", new DataUtil(getActivity()).getUser());
        }
        params.addBodyParameter("subId", info.getIdString() + "");
        params.addBodyParameter("subType", "1");
        if (isSubscribe == 0) {
            params.addBodyParameter("isSubscribe", "1");
        } else {
            params.addBodyParameter("isSubscribe", "0");
        }
        params.addBodyParameter("subUserId", info.getMid()+ "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // getActivity is checked so no toast is built after the fragment has left its
                // activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.i("result",result);
                    int code = jsonObject.getInt("code");
                    // Codes other than 1 and 2 leave the label and isSubscribe unchanged, but the
                    // server message is still shown.
                    if (1 == code) {
                        mCollect.setText("已收藏");
                        Log.i("收藏", "已收藏");
                        isSubscribe = 0;
                    } else if (2 == code) {
                        mCollect.setText("收藏");
                        Log.i("收藏", "取消收藏");
                        isSubscribe = 1;
                    }
                    Toast.makeText(getActivity(), jsonObject.getString("message"), 3000).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Instance method that builds a separate fragment; the "lectureInfo" key must match the one
     * onCreateView reads.
     */
    public LectureFragment01 newInstance(LectureInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lectureInfo", info);
        LectureFragment01 fragment = new LectureFragment01();
        fragment.setArguments(bundle);
        return fragment;
    }
}
