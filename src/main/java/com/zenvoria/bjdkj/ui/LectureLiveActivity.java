/*
 * Shows a lecture's detail screen: it posts the lid from the intent to the server, stores the
 * parsed reply in info, fills the header from it and then shows one of four tab fragments under a
 * sliding cursor. Each fragment receives info when it is first created, so tabs appear only after
 * the detail reply arrives, or after a restore once info is set. While the lecture status is 22, a
 * Handler refreshes the live audience count every TIME milliseconds until onDestroy. The handout
 * button saves the lecture file into a local pdf folder, which onDestroy passes for deletion, and
 * opens it in a PDF viewer. The play button leads to LiveScreenActivity after a confirm dialog,
 * and the mic, end and step-down buttons only show toasts here.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePublisher;
import cn.nodemedia.NodePlayer;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.ui.PersonReviewListActivity;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.CircleProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.LectureFragment01;
import com.zenvoria.bjdkj.fragment.LectureFragment02;
import com.zenvoria.bjdkj.fragment.LectureFragment03;
import com.zenvoria.bjdkj.fragment.LectureFragment04;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.FileType;
import com.zenvoria.bjdkj.weight.Loadding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LectureLiveActivity extends FragmentActivity {
    private ImageView mcursorView;
    private List<TextView> mTitles;
    private Animation animation;
    /**
     * Pixel width of the nav_bg drawable; together with offset it gives every cursor position used
     * in onTitleSelected.
     */
    private int bmpW;

    private LectureFragment01 mFragment01;
    private LectureFragment02 mFragment02;
    private LectureFragment03 mFragment03;
    private LectureFragment04 mFragment04;
    private FragmentManager fragmentManager;

    Loadding loadding;
    /**
     * lid comes from the intent and userId from DataUtil in onCreate; both are sent with the
     * detail request, and id is filled by setData.
     */
    String lid, id, userId,mid;

    LectureInfo info;
    @ViewInject(R.id.iv_back)

    ImageView mBack;//返回
    @ViewInject(R.id.iv_bg)
    ImageView iv_bg;
    @ViewInject(R.id.rl_parse)
    RelativeLayout mParse;
    @ViewInject(R.id.rl_play)
    RelativeLayout mRL;//开始播放
    @ViewInject(R.id.iv_play)
    ImageView mPlayButton;//开始播放
    @ViewInject(R.id.rl_mic)
    RelativeLayout mMic;//麦克风
    @ViewInject(R.id.rl_end)
    RelativeLayout mEnd;//结束
    @ViewInject(R.id.tv_down)
    TextView mHandout;//讲义下载
    @ViewInject(R.id.tv_time)
    Chronometer mTime;//计时器
    @ViewInject(R.id.tv_num)
    TextView mNum;//人数
    @ViewInject(R.id.iv_mic)
    ImageView ivMic;//麦克风
    @ViewInject(R.id.tv_mic)
    TextView tvMic;
    @ViewInject(R.id.text1)
    private TextView mTitle1;
    @ViewInject(R.id.text2)
    private TextView mTitle2;
    @ViewInject(R.id.text3)
    private TextView mTitle3;
    @ViewInject(R.id.text4)
    private TextView mTitle4;

    Dialog dialogConfirm;
    /**
     * Local folder for downloaded handouts; a file already saved here is opened without a new
     * download, and onDestroy passes the folder to FileType.deleteFile.
     */
    private String FUJIAN_PATH = CommenUrl.rootpath + "pdf/";
    File file;
    private boolean flag = true;
    int lIsSubscribe = 0;//是否订阅
    int lstatus = 0;// 直播状态
    long dtime = 0;
    AlertDialog dialog;
    /**
     * Interval of the audience count refresh in milliseconds: 20 * 1000 gives 20 seconds.
     */
    private int TIME = 20 * 1000;
    int cIsCheck=20;
    private boolean isStarting = false;

    private NodePlayer npKeynote;// 主屏流对象
    private NodePlayer npFirstnote;
    private NodePlayer npSecodenote;
    private NodePlayer npThirdnote;
    private NodePlayer npCreator;

    /**
     * setData only ever raises this to 1: when the user id equals the creator value, or matches
     * one of up to three admin ids.
     */
    private int powerLevel = 0;// 权限级别 0普通用户、1创建者或管理员

    private String urlKeynote;// 主屏流
    private String urlKeynoteUid;// 讲师
    private String[] urlnote;// 管理员
    /**
     * Parallel to urlnote; both come from comma-separated strings split in setData.
     */
    private String[] urlnoteId;// 管理员id
    private String urlCreator;

    private String urlCreatorUid;// 创建者id

    private boolean hasSpeakerId = false;

    /**
     * Tab the cursor currently sits on; onTitleSelected reads it as the start of the next cursor
     * slide, and it starts at 0 to match the first title that InitImageView highlights.
     */
    private int currIndex = 0;//当前页面

    private int offset = 0;// 动画图片偏移量
    /**
     * Tab index written to and read back from the saved state bundle; getData's reply shows the
     * tab it names, 0 unless a restore set it.
     */
    private int position = 0;// 当前页卡编号
    Activity mActivity;
    private boolean openWhenLoaded=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        //避免编辑框遮挡编辑在编辑框下方
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_lecture_live);
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fills the @ViewInject fields and binds onButtonClick through its @Event annotation;
        // initView uses those views, so this must come first.
        x.view().inject(this);
        mActivity=this;
        // Read before initData because getData sends it, and setData compares it with the creator
        // and admin ids.
        userId = new DataUtil(getApplicationContext()).getUser();
        initView();
        initData();
    }


    private void initView() {
        isStarting = false;
        // initTitle must come first: InitImageView divides the screen width by mTitles.size(),
        // which is only 4 once initTitle has filled the list.
        initTitle();
        InitImageView();
        setDefaultFragment();
    }

    /**
     * 初始化动画
     */
    private void InitImageView() {
        // Sizes and places the tab cursor. Example: a 1080 px screen with 4 titles gives a cursor
        // 270 px wide; with bmpW 90 the offset is (270 - 90) / 2 = 90, so the image is shifted 90
        // px and sits centred under the first title.
        mcursorView = findViewById(R.id.cursor);
        // Decodes the whole drawable only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.nav_bg).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mcursorView.getLayoutParams();
        lParams.width = screenW / mTitles.size();
        mcursorView.setLayoutParams(lParams);
        offset = ((screenW / mTitles.size()) - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mcursorView.setImageMatrix(matrix);
        // The first title starts highlighted because currIndex starts at 0.
        mTitle1.setTextColor(Color.parseColor("#ffF75A46"));
    }

    /**
     * 初始化TITLE
     */
    private void initTitle() {
        // List order is the tab index; the colour loop in onTitleSelected relies on it.
        mTitles = new ArrayList<TextView>();
        mTitles.add(mTitle1);
        mTitles.add(mTitle2);
        mTitles.add(mTitle3);
        mTitles.add(mTitle4);
        // Each listener carries a fixed tab index that it hands to onTitleSelected.
        mTitle1.setOnClickListener(new MyOnClickListener(0));
        mTitle2.setOnClickListener(new MyOnClickListener(1));
        mTitle3.setOnClickListener(new MyOnClickListener(2));
        mTitle4.setOnClickListener(new MyOnClickListener(3));
    }

    /**
     * 点击的监听事件
     *
     * @param index 0 to 3, the tab tapped
     */
    private void onTitleSelected(int index) {
        // Tab k's cursor sits at k * (2 * offset + bmpW) from the first tab. With offset 90 and
        // bmpW 90 that is 0, 270, 540 and 810, so each branch slides the cursor from the old tab's
        // position to the new one.
        setTabSelection(index);// 显示fragment
        switch (index) {
            case 0:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(offset * 2 + bmpW, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(offset * 4 + bmpW * 2, 0, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(offset * 6 + bmpW * 3, 0, 0, 0);
                }
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, offset * 2 + bmpW, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(offset * 4 + bmpW * 2, offset * 2 + bmpW, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(offset * 6 + bmpW * 3, offset * 2 + bmpW, 0, 0);
                }
                break;
            case 2:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, offset * 4 + bmpW * 2, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(offset * 2 + bmpW, offset * 4 + bmpW * 2, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(offset * 6 + bmpW * 3, offset * 4 + bmpW * 2, 0, 0);
                }
                break;
            case 3:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, offset * 6 + bmpW * 3, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(offset * 2 + bmpW, offset * 6 + bmpW * 3, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(offset * 4 + bmpW * 2, offset * 6 + bmpW * 3, 0, 0);
                }
                break;
        }
        // Updated only after the switch, because every branch reads the previous tab from it.
        currIndex = index;
        for (int i = 0; i < mTitles.size(); i++) {
            if (i == index) {
                mTitles.get(i).setTextColor(Color.parseColor("#ffF75A46"));
            } else {
                mTitles.get(i).setTextColor(Color.parseColor("#aa000000"));
            }
        }
        // 首次点击当前页时还没有动画
        if (animation != null) {
            // setFillAfter keeps the cursor at the end point; the view itself stays at tab 0, so
            // every animation measures its from and to values from tab 0.
            animation.setDuration(300);
            animation.setFillAfter(true);
            mcursorView.startAnimation(animation);
        }
    }

    /**
     * 初始化Fragment
     */
    private void setDefaultFragment() {
        // Only stores the manager; no fragment is added until getData's reply calls
        // setTabSelection. This is the platform FragmentManager, not the support one.
        fragmentManager = getFragmentManager();
    }

    /**
     * 根据传入的index参数来设置选中的tab页 index每个tab页对应的下标。0,1,2,或3
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Each fragment is built once with the info held at that moment and afterwards only hidden
        // or shown, so a later change to info does not reach a fragment that already exists.
        switch (index) {
            case 0:
                if (mFragment01 == null) {
                    // info is still null here if the reply's code was not 1 or its parsing threw,
                    // since getData's reply calls this method in either case.
                    mFragment01 = new LectureFragment01().newInstance(info);
                    transaction.add(R.id.content, mFragment01);
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(mFragment01);
                }
                break;
            case 1:
                if (mFragment02 == null) {
                    mFragment02 = new LectureFragment02().newInstance(info);
                    transaction.add(R.id.content, mFragment02);
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(mFragment02);
                }
                break;
            case 2:
                if (mFragment03 == null) {
                    mFragment03 = new LectureFragment03().newInstance(info);
                    transaction.add(R.id.content, mFragment03);
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(mFragment03);
                }
                break;
            case 3:
                if (mFragment04 == null) {
                    mFragment04 = new LectureFragment04().newInstance(info);
                    transaction.add(R.id.content, mFragment04);
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(mFragment04);
                }
                break;
        }
        // Allows the commit after the state is saved, for example when the network reply lands
        // after onSaveInstanceState; a plain commit throws IllegalStateException then.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 将所有的Fragment都置为隐藏状态
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A null field means that fragment was never added, so there is nothing to hide.
        if (mFragment01 != null) {
            transaction.hide(mFragment01);
        }
        if (mFragment02 != null) {
            transaction.hide(mFragment02);
        }
        if (mFragment03 != null) {
            transaction.hide(mFragment03);
        }
        if (mFragment04 != null) {
            transaction.hide(mFragment04);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Missing key reads as 0, so the first tab is shown. Before the details are in, getData's
        // reply shows it, so that the fragment gets the loaded info.
        position = savedInstanceState.getInt("position");
        if (info != null) {
            setTabSelection(position);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onRestoreInstanceState reads back.
        outState.putInt("position", position);
    }


    /**
     * TAB点击监听
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Tab index from 0 to 3 given at construction.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            onTitleSelected(index);
        }
    }

    /**
     * Without a non-empty lid no request is made, info stays null, no tab is shown and the count
     * and handout buttons answer with the failure toast.
     */
    private void initData() {
        // Created before getData, which shows it at once.
        loadding = new Loadding(this);
        lid = getIntent().getStringExtra("lid");
        if (lid != null && !lid.equals("")) {
            getData();
        }
    }

    /**
     * xUtils calls this for clicks on the listed ids once inject has run in onCreate; the switch
     * picks the action by view id.
     */
    @Event(value = {R.id.iv_back, R.id.iv_play, R.id.rl_mic, R.id.rl_end,R.id.rl_parse,R.id.tv_down, R.id.tv_num})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_end:
                ToastUtils.showShort(getApplicationContext(),"未开启直播,无须结束");
                break;
            case R.id.iv_play:
                showStartPlayDialog();
                break;
            case R.id.tv_num:
                if (info == null) {
                    Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_LONG).show();
                    break;
                }
                String type = "";
                String ownerType = "";
                // Status 21 maps to type 0 and owner type 0, status 22 to 1 and 1, status 24 to 2
                // and 1; any other status leaves both as empty strings.
                switch (info.getLstatus()) {
                    case 21:
                        type = "0";
                        ownerType = "0";
                        break;
                    case 22:
                        type = "1";
                        ownerType = "1";
                        break;
                    case 24:
                        type = "2";
                        ownerType = "1";
                        break;
                }
                Intent intent = new Intent(mActivity, PersonReviewListActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("lid", lid);
                intent.putExtra("ownerType", ownerType);
                startActivity(intent);
                break;
            case R.id.tv_down:
                if (info == null) {
                    Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_LONG).show();
                    break;
                }
                String fileUrl = info.getFile();
                Log.e("pdf_url", fileUrl);
                if (fileUrl == null || fileUrl.equals("")) {
                    Toast.makeText(getApplicationContext(), "该讲座无讲义", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.i("pdf_url", "http://www.lectures.example" + info.getFile());
                // The file path from info is appended to the fixed server host and trimmed.
                String loadUrl = ("http://www.lectures.example" + info.getFile()).trim();
                // Takes the text after the last slash, so a path ending in "/notes.pdf" gives
                // "notes.pdf"; with no slash, lastIndexOf returns -1 and the whole string is kept.
                String fileName = loadUrl.substring(loadUrl.lastIndexOf("/") + 1);
                // Files are keyed by name alone, so two lectures whose files share a name map to
                // the same local file.
                String savePath = FUJIAN_PATH + fileName;

                file = new File(savePath);
                // A file saved earlier, including one whose download was cancelled in the dialog
                // but still finished, opens straight away.
                if (file.exists()) {
                    // Builds the same path as savePath and parses it into a Uri without a scheme.
                    String path = CommenUrl.rootpath + "pdf/" + fileName;
                    Uri uri = Uri.parse(path);
                    Intent intentpdf = new Intent(getApplicationContext(), MuPDFActivity.class);
                    intentpdf.setAction(Intent.ACTION_VIEW);
                    intentpdf.setData(uri);
                    startActivity(intentpdf);
                } else {
                    downloadFile(loadUrl, savePath);
                }
                break;
            case R.id.rl_parse:
                ToastUtils.showShort(getApplicationContext(),"未开启直播,无须下麦");
                break;
            case R.id.iv_camera:
                LivePublisher.switchCamera();
                LivePublisher.setFlashEnable(false);
                break;

            case R.id.rl_mic:
                ToastUtils.showShort(getApplicationContext(),"未开启直播,无须静音");
                break;
        }
    }
    /**
     * Shows a progress dialog that back and outside touches cannot close. It downloads url into
     * path, updates the ring from onLoading, opens the viewer on success if openWhenLoaded is
     * still true, and shows the error text on failure.
     */
    private void downloadFile(String url, final String path) {
        dialogConfirm = new Dialog(this, R.style.MyDialog);
        dialogConfirm.setContentView(R.layout.dialog_loadfile);
        dialogConfirm.setCancelable(false);
        Button btnDialogCancle = dialogConfirm.findViewById(R.id.btnDialogCancle);
        // Stored in a field because the download callback updates it.
        mProgress = dialogConfirm.findViewById(R.id.circleProgressbar);
        TextView tvTitle = dialogConfirm.findViewById(R.id.tvTitle);
        tvTitle.setText("正在加载pdf");
        dialogConfirm.setCanceledOnTouchOutside(false);
        mProgress.setProgress(0);
        dialogConfirm.show();
        // openWhenLoaded true means the user still wants the file. The cancel button sets it to
        // false so that onSuccess does not open the viewer. The request itself keeps running and
        // the file is still saved.
        openWhenLoaded = true;
        btnDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
                openWhenLoaded = false;
            }
        });
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Float division comes before the multiply so the result does not truncate to 0;
                // for example current 512 of total 2048 gives 0.25 * 100 = 25. With total 0 the
                // division yields infinity or NaN, which the int cast turns into Integer.MAX_VALUE
                // or 0.
                mProgress.setProgress((int) ((float) current / total * 100));
            }

            @Override
            public void onSuccess(File result) {
                // After a cancel the dialog is already closed and nothing opens, but the saved
                // file stays on disk.
                if (openWhenLoaded) {
                    Toast.makeText(LectureLiveActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse(path);
                    Intent intentpdf = new Intent(LectureLiveActivity.this, MuPDFActivity.class);
                    intentpdf.setAction(Intent.ACTION_VIEW);
                    intentpdf.setData(uri);
                    startActivity(intentpdf);
                    dialogConfirm.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // The toast shows the exception's own text, then the dialog closes so the user can
                // tap again.
                Toast.makeText(LectureLiveActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                dialogConfirm.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Replaced by every downloadFile call.
     */
    private CircleProgressView mProgress;
    /**
     * Holds only the handle of the detail request from getData; downloads and count requests are
     * not stored here.
     */
    Callback.Cancelable cancelable;

    /**
     * Stops the count refresh, cancels a pending detail request and clears the handout folder, so
     * handouts are fetched again on the next visit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("destroy------", "destroied!!!!!");
        // Does nothing if the runnable was never posted, for example when the status was not 22.
        handlerTime.removeCallbacks(runnableTime);
        // A detail reply still on its way would start the count poll after this.
        if (cancelable != null) {
            cancelable.cancel();
        }
        try {
            // Any exception from the deletion is swallowed so that destruction continues.
            FileType.deleteFile(new File(FUJIAN_PATH));
        } catch (Exception e) {

        }
    }

    /**
     * 获取讲座详情
     */
    private void getData() {
        // Shows the loader, posts uid and lid, and on a successful reply parses the data object
        // into info, fills the screen and shows the current tab.
        loadding.show("正在获取数据...");
        RequestParams params = new RequestParams(CommenUrl.getLectureDetil());
        params.addBodyParameter("uid", userId);
        params.addBodyParameter("lid", lid);
        // Kept so that onDestroy can cancel a reply that has not yet arrived.
        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error no tab is shown, because only onSuccess calls setTabSelection
                // here.
                loadding.close();
                Toast.makeText(getApplicationContext(), "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 1 means success; Gson maps the data object's keys onto the fields of
                    // LectureInfo.
                    if (code == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Log.i("result", result);
                        Gson gson = new Gson();
                        info = gson.fromJson(object.toString(), LectureInfo.class);
                        // Runs before setTabSelection so that the fragment created next gets the
                        // loaded info.
                        setData();
                    } else {
                        Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {e.printStackTrace();
                }
                // Runs after both branches and after a caught parse error, so a tab is shown for
                // every reply that reaches onSuccess.
                setTabSelection(position);
                loadding.close();
            }
        });
    }

    /**
     * 开始播放Dialog
     */
    private void showStartPlayDialog() {
        // The dialog is shown first and its content added afterwards through addContentView.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        View view = View.inflate(this, R.layout.view_dialog_play, null);
        Button ok = view.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only lid is passed on; this screen stays on the back stack beneath the live
                // screen.
                startActivity(new Intent(getApplicationContext(), LiveScreenActivity.class).putExtra("lid",lid));
            }
        });
        Button cancel = view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 赋值
     */
    private void setData() {
        // Concatenating with an empty string turns a null id into the text "null".
        id = info.getIdString() + "";

        cIsCheck=info.getIscheck();
        lstatus = info.getLstatus();
        lIsSubscribe = info.getlIsSubscribe();// 是否已订阅
        // The creator value compared with userId below is the mid field turned into text.
        urlCreator = info.getMid()+"";
        urlCreatorUid = info.getMUid();
        // The speaker's stream and id are set only when tid is non-empty; otherwise both keep
        // their earlier values.
        if (TextUtils.isEmpty(info.getTid())) {
            hasSpeakerId = false;
        } else {
            hasSpeakerId = true;
            urlKeynote = info.gettMid()+"";// 主屏流
            urlKeynoteUid = info.getTid();
        }
        // split(",") turns "a,b" into two entries; an empty string gives one empty entry, which
        // the isEmpty check in case 1 skips.
        urlnote = info.getAdmin().split(",");
        urlnoteId = info.getAdminId().split(",");
        // 判断权限
        if (userId.equals(urlCreator)) {// 创建者
            powerLevel = 1;
        }
        //判断是否管理员
        switch (urlnoteId.length) {
            case 1:
                if (!TextUtils.isEmpty(urlnoteId[0])) {
                    if (urlnoteId[0].equals(userId)) {
                        powerLevel = 1;
                    }
                }
                break;
            case 2:
                if (urlnoteId[0].equals(userId) || urlnoteId[1].equals(userId)) {
                    powerLevel = 1;
                }
                break;
            case 3:
                if (urlnoteId[0].equals(userId) || urlnoteId[1].equals(userId) || urlnoteId[2].equals(userId)) {
                    powerLevel = 1;
                }

                break;

        }
        String fileUrl = info.getFile();

        if (TextUtils.isEmpty(fileUrl)) {
            mHandout.setVisibility(View.GONE);
        } else {
            // Compares the last three characters without regard to case, so "notes.PDF" keeps the
            // button. A value shorter than three characters makes substring throw, which getData's
            // catch absorbs, and the rest of this method is then skipped.
            String suffix = fileUrl.substring(fileUrl.length() - 3, fileUrl.length());// 大小写判断
            if (!suffix.toLowerCase().equals("pdf")) {// 如果不是pdf格式隐藏讲义按钮
                mHandout.setVisibility(View.GONE);
            }
        }
        // play_bg is shown while loading, for an empty path and on failure; the image is cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.play_bg).showImageForEmptyUri(R.drawable.play_bg).showImageOnFail(R.drawable.play_bg).cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoader.getInstance().displayImage("http://www.lectures.example" + info.getBgImg(), iv_bg, options); // 加载图片

        // Statuses 21 and 24 show the count stored in the details; every ptype branch writes the
        // same text.
        if (lstatus == 21 || lstatus == 24) {
            switch (info.getPtype()) {
                case 10:
                    mNum.setText(info.getCount() + "人");
                    break;
                case 11:
                    mNum.setText(info.getCount() + "人");
                    break;
                case 12:
                    mNum.setText(info.getCount() + "人");
                    break;
                default:
                    mNum.setText(info.getCount() + "人");
                    break;
            }

        } else if (lstatus == 22) {
            // 直播中22
            getCountZhiBo();
            // The count is fetched once immediately. The first repeat comes after TIME, and the
            // runnable then schedules itself again until onDestroy removes it.
            handlerTime.postDelayed(runnableTime, TIME);
        } else {
            if (lstatus==24){
                mNum.setText(info.getCount() + "人");
            }else{
                // Any status other than 21, 22 and 24 hides the count.
                mNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts lid to the live count service; on code 1 the top-level "count" value replaces the
     * shown number. Errors are ignored, so the earlier number stays on screen.
     */
    public void getCountZhiBo() {
        RequestParams params = new RequestParams(CommenUrl.getLectureZb());
        params.addBodyParameter("lid", lid);
        x.http().post(params, new Callback.CommonCallback<String>() {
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
                // The bean supplies the code, while the raw JSON is parsed again to read count.
                CommonResponseBean bean = new CommonResponseBean().getcommenHit(result);
                try {
                    JSONObject mObject = new JSONObject(result);
                    if (bean.getCode() == 1) {
                        mNum.setText(mObject.getString("count") + "人");
                    }
                } catch (Exception e) {e.printStackTrace();
                }
            }
        });
    }
    //间隔统计直播人数
    Handler handlerTime = new Handler();
    /**
     * Posts itself again before requesting, so the next refresh is scheduled even if the request
     * throws; onDestroy breaks the cycle.
     */
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            try {
                handlerTime.postDelayed(this, TIME);
                getCountZhiBo();
                System.out.println("do...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen here, and the key event is still handed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling the superclass.
        finish();
    }
}
