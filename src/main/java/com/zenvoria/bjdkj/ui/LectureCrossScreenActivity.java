/*
 * Shows one live lecture as up to five streams at once, full screen: a main view and four smaller
 * views, each driven by its own NodePlayer. onCreate binds the views and touch handlers and builds
 * the players in initAoStream, then initData requests the lecture detail. The success callback
 * works out whether the viewer may watch, and setData decides whether startPlay runs. Stream ids
 * id1..id5 come from SharedPreUtil, each player plays the receive-stream base plus lid plus its
 * id, and tapping a small view swaps its stream with the main view. Player events reach the main
 * thread through Handlers that show or hide views, and onDestroy tears down every player and
 * clears the stored ids.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePlayer;
import cn.nodemedia.LivePlayerDelegate;
import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.untils.MyCallBack;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.CircleProgressView;
import com.netease.neliveplayerdemo.NEVideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.FileType;
import com.zenvoria.bjdkj.utils.ToastUtil;
import com.zenvoria.bjdkj.weight.Loadding;
import com.xiaozeng.ActivityUtils;
import com.xiaozeng.SharedPreUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 跨屏播放
 */
public class LectureCrossScreenActivity extends Activity implements
        NodePlayerDelegate, View.OnClickListener {

    private ImageView iv_bg_play;
    private RelativeLayout rl_button;
    /**
     * Stream ids shown in views 1 to 5, where id1 always belongs to the main view. An empty string
     * means the slot has no stream, and the play and swap code skips it. The ids are loaded in
     * startPlay and exchanged by the touch handlers, so they always match what each player is
     * playing.
     */
    private String id1 = "", id2 = "", id3 = "", id4 = "", id5 = "", id6;
    private LinearLayout ll, ll1, ll2;
    private Chronometer mLiveTime;
    private TextView tv_time, tv_num;
    public NEVideoView mVideoView1, mVideoView2, mVideoView3, mVideoView4,
            mVideoView5;
    private ImageView mPlayButton;
    private RelativeLayout mLiveControl;
    private ImageView back;
    /**
     * npCreator renders into mVideoView1, the main view. npKeynote, npFirstnote, npSecodenote and
     * npThirdnote render into views 2 to 5. The bindings are made in initAoStream.
     */
    private NodePlayer npCreator;
    private NodePlayer npKeynote;
    private NodePlayer npFirstnote;
    private NodePlayer npSecodenote;
    private NodePlayer npThirdnote;
    private ImageView mLivePause;
    private ImageView mLiveVoice;
    /**
     * Toggled by the pause button: true while the players are meant to be running.
     */
    private boolean isLivePlay = true;
    /**
     * Toggled by the voice button: true while the speakers of all five players are enabled.
     */
    private boolean isVoice = true;
    /**
     * True while the live control bar is shown and the button bar is hidden. A tap on the main
     * view flips it.
     */
    private boolean isVisitibility = true;
    AlertDialog dialogPlay;
    Activity mActivity;
    /**
     * lid is the lecture id from the launching Intent and forms part of every stream URL. id is
     * the detail's own id string and is sent with the history and live requests.
     */
    String lid, id, mid, uid, ptype;
    /**
     * Filled from the player's size event, which arrives as text of the form width x height.
     */
    float srcWidth, srcHeight;
    Loadding loadding;
    private DataUtil dataStoreUtil;
    private String useidString;
    File file;
    private TextView down;
    Dialog dialogConfirm;
    private CircleProgressView mProgress;
    /**
     * Set once live playback has begun in startPlay. onRestart checks it so that playback is not
     * started a second time.
     */
    private boolean isDisplay = false;
    /**
     * Lecture status taken from the detail: 21 is a preview, 22 is live and 23 is a replay, as
     * startPlay's own cases mark them.
     */
    private int lstatus;
    private String soundPath;// 音频路径
    /**
     * Set in the detail callback from ptype, isAuthority and ystatus. It gates both startPlay and
     * opening the attachment.
     */
    private boolean hasPermission = false;
    private boolean canDisplay = false;
    /**
     * Message shown to the user when playback is refused, or the notice picked for the permission
     * case.
     */
    private String warmPrompt;

    /**
     * Delay in milliseconds between viewer-count refreshes, so 20000 means one refresh every 20
     * seconds.
     */
    private int TIME = 20000;
    Handler handlerTime = new Handler();
    /**
     * Handle to the pending detail request, so that onDestroy can cancel it.
     */
    org.xutils.common.Callback.Cancelable cancelable;
    // 定时刷新直播间人数
    Runnable runnableTime = new Runnable() {
        // The runnable reposts itself before it sends the request. A failure inside getCountZhiBo
        // therefore does not stop later refreshes. setData posts it first with the same delay, so
        // the first refresh comes 20 seconds after the detail loads.
        public void run() {
            try {
                handlerTime.postDelayed(this, TIME);
                getCountZhiBo();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each flag picks a branch of its view's swap handler and flips on every swap. Both branches
     * end in the same state: the two ids are exchanged, the main player plays the new id1 and the
     * small player plays the new idN.
     */
    private boolean isTouchVideoView1 = true;
    private boolean isTouchVideoView2 = true;
    private boolean isTouchVideoView4 = true;
    private boolean isTouchVideoView5 = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen window flag, set before the content view. hideBottomUIMenu then hides the
        // navigation bar as well.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registers the screen with ActivityControl's activity list.
        ActivityControl.addActivity(LectureCrossScreenActivity.this);
        setContentView(R.layout.activity_lecture_cross_screen);

        dataStoreUtil = new DataUtil(this);
        // An empty user string means nobody is logged in. setData then sends the user to
        // LoginActivity instead of playing.
        useidString = dataStoreUtil.getUser();

        ll = findViewById(R.id.ll);
        ll1 = findViewById(R.id.ll1);
        mVideoView1 = findViewById(R.id.video1);
        mVideoView2 = findViewById(R.id.video2);
        mVideoView3 = findViewById(R.id.video3);
        mVideoView4 = findViewById(R.id.video4);
        mVideoView5 = findViewById(R.id.video5);
        iv_bg_play = findViewById(R.id.iv_bg_play);
        mPlayButton = findViewById(R.id.iv_play);
        back = findViewById(R.id.iv_back);
        mLivePause = findViewById(R.id.iv_live_pause);
        mLiveVoice = findViewById(R.id.iv_live_voice);
        down = findViewById(R.id.tv_down);
        tv_time = findViewById(R.id.tv_time);
        tv_num = findViewById(R.id.tv_num);
        mLiveTime = findViewById(R.id.tv_live_time);
        mLiveControl = findViewById(R.id.rl_live_control);
        rl_button = findViewById(R.id.rl_button);

        // xUtils view injection for this activity.
        x.view().inject(LectureCrossScreenActivity.this);
        mActivity = LectureCrossScreenActivity.this;
        LivePlayer.init(LectureCrossScreenActivity.this);
        // 播放器事件转发到主线程
        LivePlayer
                .setDelegate(new LivePlayerDelegate() {

                    @Override
                    public void onEventCallback(int event, String msg) {

                        // Each LivePlayer event is packed into a Message: the event code goes in
                        // what and the text goes in the Bundle under "msg", so the main-thread
                        // handler can switch on the code and read the text.
                        Message message = new Message();
                        Bundle b = new Bundle();// 存放数据
                        b.putString("msg", msg);
                        message.setData(b);
                        message.what = event;
                        handler.sendMessage(message);
                    }

                });
        // 初始化
        initView();
        // 创建播放器
        initAoStream();
        // The players have to exist before initData. Its detail callback can reach startPlay,
        // which calls startPlay on every player.
        initData();
        back.setOnClickListener(this);

        down.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mLiveControl.setOnClickListener(this);
        mLivePause.setOnClickListener(this);
        mLiveVoice.setOnClickListener(this);

        // 点击主屏切换控制栏的显示
        mVideoView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The first tap shows the button bar and hides the live control bar. The next tap
                // reverses that. Returning false leaves the event unconsumed.
                if (isVisitibility) {
                    isVisitibility = false;
                    rl_button.setVisibility(View.VISIBLE);
                    mLiveControl.setVisibility(View.GONE);
                } else {
                    mLiveControl.setVisibility(View.VISIBLE);
                    isVisitibility = true;
                    rl_button.setVisibility(View.GONE);
                }
                return false;
            }


        });

        // 点击二屏与主屏互换，id1..id5随流互换，始终记录各屏当前播放的流
        mVideoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Nothing happens when view 2 already shows the main stream or has no stream at
                // all. Otherwise both players are stopped and restarted with the ids exchanged.
                if (id1.equals(id2)) {

                } else {

                    if (id2.equals("")) {

                    } else {
                        rl_button.setVisibility(View.VISIBLE);
                        mLiveControl.setVisibility(View.GONE);
                        npKeynote.stopPlay();
                        npCreator.stopPlay();
                        // Example: if id1 is "a" and id2 is "b", the main player starts
                        // base+lid+"b" and npKeynote starts base+lid+"a". Then id1 becomes "b" and
                        // id2 becomes "a".
                        if (isTouchVideoView1) {
                            npCreator.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id2);
                            npKeynote.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id1);
                            String idSwap = id1;
                            id1 = id2;
                            id2 = idSwap;
                            isTouchVideoView1 = false;
                        } else {
                            String idSwap = id1;
                            id1 = id2;
                            id2 = idSwap;
                            npCreator.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id1);
                            npKeynote.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id2);
                            isTouchVideoView1 = true;
                        }
                    }
                }
                return false;
            }


        });

        // 点击三屏与主屏互换
        mVideoView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Same swap as for view 2, between the main player and npFirstnote: skipped when
                // id3 is empty or equal to id1.
                if (id1.equals(id3)) {

                } else {
                    if (id3.equals("")) {

                    } else {
                        rl_button.setVisibility(View.VISIBLE);
                        mLiveControl.setVisibility(View.GONE);
                        // Both players are stopped before either restarts, so neither keeps its
                        // old stream while the ids are exchanged.
                        npCreator.stopPlay();
                        npFirstnote.stopPlay();

                        if (isTouchVideoView2) {
                            npCreator.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id3);
                            npFirstnote.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id1);
                            String idSwap = id1;
                            id1 = id3;
                            id3 = idSwap;
                            isTouchVideoView2 = false;
                        } else {
                            String idSwap = id1;
                            id1 = id3;
                            id3 = idSwap;
                            npCreator.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id1);
                            npFirstnote.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id3);
                            isTouchVideoView2 = true;
                        }
                    }
                }
                return false;
            }


        });
        // 点击四屏与主屏互换
        mVideoView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Same swap pattern for view 4 and npSecodenote, guarded by id4 being non-empty
                // and different from id1.
                if (id1.equals(id4)) {

                } else {
                    if (id4.equals("")) {

                    } else {
                        rl_button.setVisibility(View.VISIBLE);
                        mLiveControl.setVisibility(View.GONE);
                        npCreator.stopPlay();
                        npSecodenote.stopPlay();
                        if (isTouchVideoView4) {

                            npCreator.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id4);

                            npSecodenote.startPlay(CommenUrl
                                    .getReceiveStream() + lid + id1);
                            String idSwap = id1;
                            id1 = id4;
                            id4 = idSwap;
                            isTouchVideoView4 = false;
                        } else {
                            String idSwap = id1;
                            id1 = id4;
                            id4 = idSwap;
                            npCreator.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id1);

                            npSecodenote.startPlay(CommenUrl
                                    .getReceiveStream() + lid + id4);
                            isTouchVideoView4 = true;
                        }
                    }
                }
                return false;
            }


        });
        // 点击五屏与主屏互换
        mVideoView5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Same swap pattern for view 5 and npThirdnote, guarded by id5 being non-empty and
                // different from id1.
                if (id1.equals(id5)) {

                } else {
                    if (id5.equals("")) {

                    } else {
                        rl_button.setVisibility(View.VISIBLE);
                        mLiveControl.setVisibility(View.GONE);
                        npCreator.stopPlay();
                        npThirdnote.stopPlay();
                        if (isTouchVideoView5) {

                            npCreator.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id5);

                            npThirdnote.startPlay(CommenUrl
                                    .getReceiveStream() + lid + id1);

                            String idSwap = id1;
                            id1 = id5;
                            id5 = idSwap;
                            isTouchVideoView5 = false;
                        } else {
                            String idSwap = id1;
                            id1 = id5;
                            id5 = idSwap;
                            npCreator.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id1);

                            npThirdnote.startPlay(CommenUrl.getReceiveStream()
                                    + lid + id5);
                            isTouchVideoView5 = true;
                        }
                    }
                }
                return false;
            }


        });

        // 打开已下载的附件，否则先下载
        down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN, and only once the detail has granted permission.
                // Before the detail arrives hasPermission is still false, so the default info
                // object is never read here.
                if (event.getAction() == MotionEvent.ACTION_DOWN && hasPermission) {
                    String fileUrl = info.getFile();
                    if ((fileUrl == null) || fileUrl.equals("")) {

                    } else {
                        // Example: a file path "/up/a.pdf" gives the file name "a.pdf", saved as
                        // FUJIAN_PATH + "a.pdf". FUJIAN_PATH is rootpath + "pdf/", so the path
                        // opened when the file already exists is the same as savePath.
                        String loadUrl = "http://www.lecture.example"
                                + info.getFile();
                        loadUrl = loadUrl.trim();
                        String fileName = loadUrl.substring(loadUrl
                                .lastIndexOf("/") + 1);
                        String savePath = FUJIAN_PATH + fileName;
                        file = new File(savePath);
                        if (file.exists()) {

                            String path = CommenUrl.rootpath + "pdf/"
                                    + fileName;
                            Uri uri = Uri.parse(path);

                            Intent intentpdf = new Intent(getApplicationContext(),
                                    MuPDFActivity.class);
                            intentpdf.setAction(Intent.ACTION_VIEW);
                            intentpdf.setData(uri);
                            startActivity(intentpdf);
                        } else {

                            downloadFile(loadUrl, savePath);
                        }
                    }
                }

                // Returning true consumes every touch on the download text, including the events
                // that do not start a download.
                return true;
            }
        });
        hideBottomUIMenu();

    }

    /**
     * On API 12 to 18 it passes View.GONE's value as the system UI flags. On API 19 and above it
     * hides the navigation and status bars with sticky immersive mode, so a swipe shows them only
     * for a moment.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Releases every player and view before the screen closes, then removes the entry
                // registered as "LectureScreenActivity" from ActivityUtils.
                stop();
                ActivityUtils.getInstance().delActivity("LectureScreenActivity");
                finish();
                break;
            case R.id.iv_live_pause:
                // Pausing stops all five players and the chronometer. Resuming restarts the
                // chronometer from its unchanged base, so it jumps to the real elapsed time and
                // does not continue from the paused value.
                if (isLivePlay) {
                    isLivePlay = false;
                    npCreator.stopPlay();
                    npKeynote.stopPlay();
                    npFirstnote.stopPlay();
                    npSecodenote.stopPlay();
                    npThirdnote.stopPlay();
                    mLiveTime.stop();
                    mLivePause
                            .setImageResource(R.drawable.nemediacontroller_pause);

                } else {
                    mLiveTime.start();
                    isLivePlay = true;
                    mLivePause
                            .setImageResource(R.drawable.nemediacontroller_play);
                    // Each slot starts only if its id is non-empty and differs from every lower
                    // slot, so a stream listed twice plays once, in its lowest slot. Example: id1
                    // "a", id2 "a", id3 "b" starts npCreator on "a", skips npKeynote and starts
                    // npFirstnote on "b".
                    if (!id1.equals("")) {
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid
                                + id1);
                    }
                    if (!id2.equals("") && !id2.equals(id1)) {
                        npKeynote.startPlay(CommenUrl.getReceiveStream() + lid
                                + id2);
                    }
                    if (!id3.equals("") && !id3.equals(id2) && !id3.equals(id1)) {
                        npFirstnote.startPlay(CommenUrl.getReceiveStream()
                                + lid + id3);
                    }
                    if (!id4.equals("") && !id4.equals(id3) && !id4.equals(id2)
                            && !id4.equals(id1)) {
                        npSecodenote.startPlay(CommenUrl.getReceiveStream()
                                + lid + id4);
                    }
                    if (!id5.equals("") && !id5.equals(id4) && !id5.equals(id3)
                            && !id5.equals(id2) && !id5.equals(id1)) {
                        npThirdnote.startPlay(CommenUrl.getReceiveStream()
                                + lid + id5);
                    }
                }

                break;
            case R.id.iv_live_voice:
                // Muting flips setSpkEnable on all five players together and swaps the icon.
                // Playback goes on.
                if (isVoice) {
                    isVoice = false;
                    npCreator.setSpkEnable(false);
                    npKeynote.setSpkEnable(false);
                    npFirstnote.setSpkEnable(false);
                    npSecodenote.setSpkEnable(false);
                    npThirdnote.setSpkEnable(false);
                    mLiveVoice
                            .setImageResource(R.drawable.nemediacontroller_mute01);

                } else {
                    isVoice = true;
                    npCreator.setSpkEnable(true);
                    npKeynote.setSpkEnable(true);
                    npFirstnote.setSpkEnable(true);
                    npSecodenote.setSpkEnable(true);
                    npThirdnote.setSpkEnable(true);
                    mLiveVoice
                            .setImageResource(R.drawable.nemediacontroller_mute02);


                }
                break;

            default:
                break;
        }
    }

    /**
     * Only the live status starts playback. A preview and a replay only show a toast, and any
     * other status does nothing.
     */
    private void startPlay() {
        switch (lstatus) {
            case 21:// 预告
                ToastUtils.showShort(getApplicationContext(),
                        "直播尚未开始，请耐心等待");
                break;
            case 22:// 直播中
                iv_bg_play.setVisibility(View.GONE);
                // The base is set back by the seconds elapsed since the lecture began, so the
                // chronometer shows the lecture's age. Example: with lectureLastTime 90, it starts
                // at 01:30.
                mLiveTime
                        .setBase(SystemClock.elapsedRealtime() - lectureLastTime
                                * 1000);

                mLiveTime.start();

                // The ids are read again on every call. onDestroy clears this store, so each new
                // entry to the screen reads fresh values.
                id1 = SharedPreUtil.getString(getApplication(), "id1");
                id2 = SharedPreUtil.getString(getApplication(), "id2");
                id3 = SharedPreUtil.getString(getApplication(), "id3");
                id4 = SharedPreUtil.getString(getApplication(), "id4");
                id5 = SharedPreUtil.getString(getApplication(), "id5");

                // Same de-duplication rule as the resume branch of onClick: a slot plays only if
                // its id is non-empty and unique among the lower slots.
                if (!id1.equals("")) {
                    npCreator.startPlay(CommenUrl.getReceiveStream() + lid
                            + id1);
                }
                if (!id2.equals("") && !id2.equals(id1)) {
                    npKeynote.startPlay(CommenUrl.getReceiveStream() + lid
                            + id2);
                }
                if (!id3.equals("") && !id3.equals(id2) && !id3.equals(id1)) {
                    npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid
                            + id3);
                }
                if (!id4.equals("") && !id4.equals(id3) && !id4.equals(id2)
                        && !id4.equals(id1)) {
                    npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid
                            + id4);
                }
                if (!id5.equals("") && !id5.equals(id4) && !id5.equals(id3)
                        && !id5.equals(id2) && !id5.equals(id1)) {
                    npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid
                            + id5);
                }
                // Shows the live control bar and sets isVisitibility to match, so the next tap on
                // the main view hides it again.
                mLiveControl.setVisibility(View.VISIBLE);
                rl_button.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.GONE);
                isVisitibility = true;
                // 添加历史学习记录
                RequestParams history = new RequestParams(CommenUrl.addHistory());//打卡
                history.addBodyParameter("lid", id);
                history.addBodyParameter("mid", useidString);
                x.http().get(history, new MyCallBack<String>());
                RequestParams live = new RequestParams(CommenUrl.addLive());
                live.addBodyParameter("lid", id);
                live.addBodyParameter("mid", useidString);
                x.http().get(live, new MyCallBack<String>());
                // Set only on this branch, so onRestart may call startPlay again while the lecture
                // has not gone live.
                isDisplay = true;
                break;
            case 23:// 回放
                ToastUtils.showShort(getApplicationContext(), "直播已经结束");
                break;

            default:
                break;
        }
    }

    /**
     * 各路播放器异步回调
     *
     * @param nodePlayer
     * @param event
     * @param msg
     */
    @Override
    public void onEventCallback(NodePlayer nodePlayer, int event, String msg) {
        // Runs for each of the five players. The player reference picks the message code: event
        // 1003 sends 11 to 15 and event 1102 sends 1 to 5, so surfaceHandler changes only that
        // player's view on the main thread.
        switch (event) {
            case 1003:
                // 隐藏对应的分屏
                if (npCreator == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 11;
                    surfaceHandler.sendMessage(msg1);
                }

                if (npKeynote == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 12;
                    surfaceHandler.sendMessage(msg1);
                }

                if (npFirstnote == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 13;
                    surfaceHandler.sendMessage(msg1);
                }

                if (npSecodenote == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 14;
                    surfaceHandler.sendMessage(msg1);
                }

                if (npThirdnote == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 15;
                    surfaceHandler.sendMessage(msg1);
                }

                break;
            case 1102:
                // 显示对应的分屏
                if (npCreator == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 1;
                    surfaceHandler.sendMessage(msg1);
                }

                if (npKeynote == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 2;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npFirstnote == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 3;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npSecodenote == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 4;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npThirdnote == nodePlayer) {
                    Message msg1 = new Message();
                    msg1.what = 5;
                    surfaceHandler.sendMessage(msg1);
                }
                break;
            default:
                break;
        }
        // 与主屏相同的分屏不显示
        if (id2.equals(id1)) {
            Message msg1 = new Message();
            msg1.what = 12;
            surfaceHandler.sendMessage(msg1);
        }
        if (id3.equals(id1)) {
            Message msg1 = new Message();
            msg1.what = 13;
            surfaceHandler.sendMessage(msg1);
        }
        if (id4.equals(id1)) {
            Message msg1 = new Message();
            msg1.what = 14;
            surfaceHandler.sendMessage(msg1);
        }
        if (id5.equals(id1)) {
            Message msg1 = new Message();
            msg1.what = 15;
            surfaceHandler.sendMessage(msg1);
        }

    }

    /**
     * Codes 1 to 5 make views 1 to 5 visible. Codes 11 to 15 make them INVISIBLE, which keeps
     * their layout space, so the other views do not move.
     */
    Handler surfaceHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mVideoView1.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    mVideoView2.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    mVideoView3.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    mVideoView4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    mVideoView5.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    mVideoView1.setVisibility(View.INVISIBLE);
                    break;

                case 12:
                    mVideoView2.setVisibility(View.INVISIBLE);
                    break;

                case 13:
                    mVideoView3.setVisibility(View.INVISIBLE);
                    break;

                case 14:
                    mVideoView4.setVisibility(View.INVISIBLE);
                    break;
                case 15:
                    mVideoView5.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;

            }
        }
    };

    // 提示对话框
    private void showDialog(String str) {
        // A plain AlertDialog with a custom view added after show. Both the ok and cancel buttons
        // only dismiss it.
        dialogPlay = new AlertDialog.Builder(this).create();// 创建对话框
        dialogPlay.show();
        View view = View.inflate(this, R.layout.view_dialog, null);

        TextView tvTitle = view.findViewById(R.id.tv_content);
        tvTitle.setText(str);
        Button ok = view.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlay.dismiss();
            }
        });
        Button cancel = view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlay.dismiss();

            }
        });
        dialogPlay.addContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

    }

    private void initData() {
        // The loading dialog is created before getData, which shows it at once. With no lid in the
        // Intent, no request is sent and nothing plays.
        loadding = new Loadding(this);
        lid = getIntent().getStringExtra("lid");
        if (lid != null && !lid.equals("")) {
            getData();
        }
    }

    /*************************************************** 统计直播间人数数据显示 ****************************************************************/
    public void getCountZhiBo() {
        // Posts the lecture id and, when the response code is 1, shows the returned count followed
        // by "人". Network errors and bad JSON leave the previous count on screen.
        RequestParams params = new RequestParams(CommenUrl.getLectureZb());
        params.addBodyParameter("lid", lid);// 讲座id
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response code comes from CommonResponseBean's parse, while the count comes
                // from a separate JSONObject parse of the same text.
                CommonResponseBean resp = new CommonResponseBean().getcommenHit(result);
                try {
                    JSONObject mObject = new JSONObject(result);
                    if (resp.getCode() == 1) {
                        tv_num.setText(mObject.getString("count") + "人");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

    /**
     * Seconds between the lecture's start time and now. setData computes it and clamps it at zero,
     * and startPlay feeds it into the chronometer.
     */
    private long lectureLastTime = 0;
    private boolean hasSpeaker = false;
    /**
     * Download folder for attachments. onDestroy deletes its contents.
     */
    private String FUJIAN_PATH = CommenUrl.rootpath + "pdf/";
    /**
     * Handles LivePlayer events relayed from onCreate's delegate. 1000, 1001 and 1002 show
     * connecting, connected and failed toasts, and 1002 also stops LivePlayer. 1104 splits the
     * message on "x"; for example "1280x720" gives a width of 1280 and a height of 720.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StringBuffer sb = new StringBuffer();

            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "HH:mm:ss:SSS");

            String sRecTime = sDateFormat.format(new Date());

            sb.append(sRecTime);

            sb.append(" - ");

            sb.append(msg.getData().getString("msg"));

            sb.append("\r\n");

            switch (msg.what) {

                case 1000:
                    Toast.makeText(getApplicationContext(), "正在连接视频", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    Toast.makeText(getApplicationContext(), "视频连接成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1002:
                    Toast.makeText(getApplicationContext(), "视频连接失败", Toast.LENGTH_SHORT).show();

                    LivePlayer.stopPlay();
                    break;
                case 1104:// 视频尺寸
                    String size[] = msg.getData().getString("msg").split("x");
                    srcWidth = Integer.valueOf(size[0]);
                    srcHeight = Integer.valueOf(size[1]);

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts as an empty LectureInfo so that onDestroy and the touch handler have an object to
     * read before the detail arrives. The detail callback replaces it.
     */
    LectureInfo info = new LectureInfo();

    /**
     * 获取讲座详细信息
     */
    private void getData() {
        loadding.show("正在获取数据...");// 显示进度窗
        RequestParams params = new RequestParams(CommenUrl.getLectureDetil());

        DataUtil dataStoreUtil = new DataUtil(this);
        // When no user is stored, the request sends the fixed uid shown instead of the user's id.
        if (dataStoreUtil.getUser().equals("")) {
            params.addBodyParameter("uid", "66");// uid
        } else {
            params.addBodyParameter("uid", new DataUtil(this).getUser());
        }
        params.addBodyParameter("lid", lid);// 讲座id
        // The request handle is kept so that onDestroy can cancel it before the callback runs.
        cancelable = x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // 解析讲座信息
                    if (code == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the data object onto LectureInfo. The two subscribe flags are
                        // then set to 1 whenever their keys are present, whatever the values.
                        info = gson.fromJson(object.toString(),
                                LectureInfo.class);
                        // 讲座附带的直播附加字段
                        if (jsonObject.getJSONObject("data").has("tIsSubscribe")) {
                            info.settIsSubscribe(1);
                        }
                        if (jsonObject.getJSONObject("data").has("cIsSubscribe")) {
                            info.setcIsSubscribe(1);
                        }
                        // 解析支付是否购买的讲座权限
                        try {
                            // Permission rules: ptype 10 always allows viewing. For 11 and 12,
                            // isAuthority 44 refuses with the server's message, and any other
                            // value allows. For 46, ystatus 1 follows the same isAuthority rule,
                            // and 2 or 3 refuse with fixed prompts. Any other value leaves
                            // hasPermission false and warmPrompt unchanged.
                            switch (info.getPtype()) {
                                case 10:// 免费讲座，可以直接观看
                                    hasPermission = true;
                                    if (info.getYstatus() == 1) {
                                        warmPrompt = "您已经预约过该讲座，请勿重复预约！";
                                    }
                                    break;
                                case 11:// 付费讲座先下单后支付才能观看
                                    if (info.getIsAuthority() == 44) {
                                        hasPermission = false;
                                        warmPrompt = jsonObject
                                                .getString("message");
                                    } else {
                                        hasPermission = true;
                                        warmPrompt = "您已获得该讲座观看权限，无需再次购买！";
                                    }
                                    break;
                                case 12:// 授权讲座，支付成功后才能观看
                                    if (info.getIsAuthority() == 44) {
                                        hasPermission = false;
                                        warmPrompt = jsonObject
                                                .getString("message");
                                    } else {
                                        hasPermission = true;
                                        warmPrompt = "您已获得该讲座观看权限，无需再次申请观看！";
                                    }
                                    break;

                                case 46:
                                    switch (info.getYstatus()) {
                                        case 1:
                                            if (info.getIsAuthority() == 44) {
                                                hasPermission = false;
                                                warmPrompt = jsonObject
                                                        .getString("message");
                                            } else {
                                                hasPermission = true;
                                                warmPrompt = "您已获得该讲座观看权限，无需再次报名申请！";
                                            }
                                            break;
                                        case 2:
                                            hasPermission = false;
                                            warmPrompt = "请您先报名,等待管理员审核";
                                            break;
                                        case 3:
                                            hasPermission = false;
                                            warmPrompt = "您的报名信息已提交讲座管理员审核,请耐心等待";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {

                        }
                        // 数据加载完成，去设置数据
                        canDisplay = true;
                        // setData runs whether or not permission was granted. It is where a
                        // refusal prompt is shown.
                        setData();

                    } else {
                        ToastUtils.showShort(getApplicationContext(),
                                "数据获取失败，请稍后再试!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The loading dialog closes after every successful response, including a non-1
                // code or a parse failure. onError closes it too.
                loadding.close();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadding.close();
                Toast.makeText(LectureCrossScreenActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

    /**
     * 设置讲座内容相关数据
     */
    private void setData() {
        // Copies the detail's id, status and mid into fields, turning the numbers into strings by
        // concatenation.
        id = info.getIdString() + "";
        lstatus = info.getLstatus();
        mid = info.getMid() + "";

        soundPath = "http://www.lecture.example" + info.getPath();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // The start time has no seconds, so ":00" is appended before parsing. The current time
            // is formatted and parsed again, which drops milliseconds. The difference is taken in
            // whole seconds, and a start still in the future clamps to zero. If parsing fails, the
            // value stays 0.
            Date d1 = df.parse(info.getStime() + ":00");
            Date d2 = df.parse(formatter.format(new Date(System.currentTimeMillis())));

            lectureLastTime = (d2.getTime() - d1.getTime()) / 1000;
            if (lectureLastTime <= 0) {
                lectureLastTime = 0;
            }

        } catch (Exception e) {

        }
        // Only a live lecture schedules the count refresh, whose removal onDestroy keys on the
        // same status. A replay hides the count, and other statuses show it once.
        if (lstatus == 22) {
            if (TextUtils.isEmpty(info.getTid())) {
                hasSpeaker = false;
            } else {
                hasSpeaker = true;
            }

            tv_num.setText(info.getCount() + "人");

            handlerTime.postDelayed(runnableTime, TIME);

        } else if (lstatus == 23) {
            tv_num.setVisibility(View.GONE);
        } else {
            tv_num.setText(info.getCount() + "人");
        }

        // 只有pdf附件才显示下载
        String fujian = info.getFile();

        // The download button stays visible only when the last three characters of the file path
        // read "pdf" in any case. For example, "a.PDF" keeps it and "a.doc" hides it.
        if (TextUtils.isEmpty(fujian)) {
            down.setVisibility(View.GONE);
        } else {
            String type = fujian.substring(fujian.length() - 3,
                    fujian.length());
            if (!type.toLowerCase().equals("pdf")) {
                down.setVisibility(View.GONE);
            }
        }

        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.play_bg)
                .showImageForEmptyUri(R.drawable.play_bg) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.play_bg).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();

        // A missing login opens LoginActivity and skips playback. onRestart later retries
        // startPlay only if permission was already granted.
        if (useidString.equals("")) {
            ToastUtil.showToast(this, "请先登陆");
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (info == null) {
                Toast.makeText(LectureCrossScreenActivity.this, "获取数据失败",
                        Toast.LENGTH_SHORT).show();
            }
            // This miketype and type combination shows the dialog text and never starts playback.
            // Otherwise playback depends on hasPermission.
            if (info.getMiketype() == 50 && info.getType() == 6) {
                showDialog("本讲座为微信语音讲座，请关注讲座平台微信公众号(ID:lecturehall)，通过公众号菜单进入微信网站收听该讲座直播");
            } else {
                if (hasPermission) {
                    startPlay();
                } else {
                    ToastUtils.showShort(getApplicationContext(), warmPrompt);
                }

            }
        }
    }

    // 下载讲座附件
    private void downloadFile(String url, final String path) {
        // The progress dialog cannot be dismissed by back or by an outside touch, only by its
        // cancel button. Cancel clears openWhenLoaded but leaves the download running, so a later
        // success saves the file without opening it.
        dialogConfirm = new Dialog(this, R.style.MyDialog);
        dialogConfirm.setContentView(R.layout.dialog_loadfile);
        dialogConfirm.setCancelable(false);
        Button btnDialogCancle = dialogConfirm
                .findViewById(R.id.btnDialogCancle);
        mProgress = dialogConfirm
                .findViewById(R.id.circleProgressbar);
        TextView tvTitle = dialogConfirm.findViewById(R.id.tvTitle);
        tvTitle.setText("正在加载pdf");
        dialogConfirm.setCanceledOnTouchOutside(false);
        mProgress.setProgress(0);
        dialogConfirm.show();
        openWhenLoaded = true;
        btnDialogCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
                openWhenLoaded = false;
            }
        });
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path);// 设置下载路径
        // xUtils writes the body to the save path and reports progress through onLoading on its
        // callback.
        x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            // On failure the exception text is toasted and the dialog closes. Any partial file is
            // left to the folder cleanup in onDestroy.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(LectureCrossScreenActivity.this, ex.toString(),
                        Toast.LENGTH_SHORT).show();
                dialogConfirm.dismiss();
            }

            @Override
            public void onFinished() {

            }

            // Percent = current / total * 100 in float, then truncated. Example: 512 of 2048 bytes
            // gives 25.
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // 下载进度
                mProgress.setProgress((int) ((float) current / total * 100));
            }

            @Override
            public void onSuccess(File result) {
                // The PDF opens only if the user has not cancelled. The Uri is built from the same
                // save path the download wrote.
                if (openWhenLoaded) {
                    Toast.makeText(LectureCrossScreenActivity.this, "下载成功",
                            Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse(path);

                    Intent intentpdf = new Intent(LectureCrossScreenActivity.this,
                            MuPDFActivity.class);
                    intentpdf.setAction(Intent.ACTION_VIEW);
                    intentpdf.setData(uri);
                    startActivity(intentpdf);
                    dialogConfirm.dismiss();
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        // The refresh runnable is posted only for live lectures, so its callbacks are removed only
        // in that case.
        if (info.getLstatus() == 22)
            handlerTime.removeCallbacksAndMessages(null);
        // 讲座详情尚未返回时取消，免得返回后再开启人数刷新和播放
        if (cancelable != null)
            cancelable.cancel();
        try {
            // Deletes the downloaded attachments. A failure is ignored so that teardown continues.
            FileType.deleteFile(new File(FUJIAN_PATH));// 删除文件夹里面所有内容
        } catch (Exception e) {

        }
        stop();
        // Clearing the store drops the saved stream ids, so the next visit reads whatever has been
        // written since.
        SharedPreUtil.clear(getApplication());
        super.onDestroy();

    }

    /**
     * Stops LivePlayer and all five NodePlayers, then deInits each player and releases each video
     * view's resources. Players are stopped before deInit.
     */
    private void stop() {
        LivePlayer.stopPlay();
        npCreator.stopPlay();
        npKeynote.stopPlay();
        npFirstnote.stopPlay();
        npSecodenote.stopPlay();
        npThirdnote.stopPlay();
        npCreator.deInit();
        npKeynote.deInit();
        npFirstnote.deInit();
        npSecodenote.deInit();
        npThirdnote.deInit();

        mVideoView1.release_resource();
        mVideoView2.release_resource();
        mVideoView3.release_resource();
        mVideoView4.release_resource();
        mVideoView5.release_resource();
    }

    /**
     * 创建各路播放器
     */
    private void initAoStream() {
        // All five players share this activity as their delegate. onEventCallback tells them apart
        // by reference.
        npCreator = new NodePlayer(this);
        npKeynote = new NodePlayer(this);
        npFirstnote = new NodePlayer(this);
        npSecodenote = new NodePlayer(this);
        npThirdnote = new NodePlayer(this);
        // 播放器对象监听回调接口
        npCreator.setDelegate(this);
        npKeynote.setDelegate(this);
        npFirstnote.setDelegate(this);
        npSecodenote.setDelegate(this);
        npThirdnote.setDelegate(this);
        // 绑定显示视图
        npCreator.setSurfaceView(
                mVideoView1, NodePlayer.UIViewContentModeScaleAspectFill);
        npKeynote.setSurfaceView(
                mVideoView2, NodePlayer.UIViewContentModeScaleAspectFill);
        npFirstnote.setSurfaceView(
                mVideoView3, NodePlayer.UIViewContentModeScaleAspectFill);
        npSecodenote.setSurfaceView(
                mVideoView4, NodePlayer.UIViewContentModeScaleAspectFill);
        npThirdnote.setSurfaceView(
                mVideoView5, NodePlayer.UIViewContentModeScaleAspectFill);
        // 设置buffer缓冲区大小
        npCreator.setBufferTime(500);
        npKeynote.setBufferTime(500);
        npFirstnote.setBufferTime(500);
        npSecodenote.setBufferTime(500);
        npThirdnote.setBufferTime(500);
        // 设置缓冲区最大时长
        npCreator.setMaxBufferTime(1000);
        npKeynote.setMaxBufferTime(1000);
        npFirstnote.setMaxBufferTime(1000);
        npSecodenote.setMaxBufferTime(1000);
        npThirdnote.setMaxBufferTime(1000);

    }

    /**
     * 初始化
     */
    private void initView() {
        // 设置直播时间显示格式
        mLiveTime.setFormat("%s");

    }

    // 回到本界面时，仅在有权观看且尚未开始播放时开始播放
    @Override
    protected void onRestart() {
        // startPlay re-reads the stored ids. When the lecture is not live it only repeats its
        // toast, leaving isDisplay false.
        if (hasPermission && !isDisplay) {
            startPlay();
        }
        super.onRestart();
    }

    /**
     * 按返回键时停止播放并退出当前界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same teardown as the back icon before the default key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stop();
            ActivityUtils.getInstance().delActivity("LectureScreenActivity");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Same teardown as the back icon, followed by the default back handling.
        stop();
        ActivityUtils.getInstance().delActivity("LectureScreenActivity");
        finish();
        super.onBackPressed();
    }

    /**
     * Set true when a download starts and cleared by the dialog's cancel button. onSuccess reads
     * it to decide whether to open the PDF.
     */
    private boolean openWhenLoaded = false;
}
