/*
 * Shows a live lecture as up to five live video streams in five views, with a running clock, a
 * viewer count and an optional PDF attachment. onCreate builds the views, creates one NodePlayer
 * per view in initAoStream, then initData reads the lecture id and getData fetches the lecture
 * detail. The detail reply sets the permission flag and prompt, and setData then computes the
 * elapsed time, starts the count poll and calls startPlay when allowed. startPlay reads the
 * participant ids id1..id5 from SharedPreUtil and starts each distinct one. Touching views 2 to 5
 * swaps that stream with view 1, and player events show or hide views through surfaceHandler.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implementing NodePlayerDelegate makes this activity the delegate of all five players, so their
 * events all reach the one onEventCallback, which tells them apart by reference.
 */
public class LectureScreenActivity extends Activity implements NodePlayerDelegate, View.OnClickListener {
    private LinearLayout ll, ll1, ll2;
    private CircleProgressView mProgress;
    private TextView tv_num, tv_time;
    private TextView down;
    private DataUtil dataStoreUtil;
    /**
     * Filled from the "WxH" text that the LivePlayer handler parses for event 1104.
     */
    float srcWidth, srcHeight;
    /**
     * View 1 is the main view that views 2 to 5 swap their stream into when touched.
     */
    public NEVideoView mVideoView1, mVideoView2, mVideoView3, mVideoView4, mVideoView5;
    private NodePlayer nodePlayer;
    private Chronometer mLiveTime;
    private ImageView mPlayButton, mLivePause, mLiveVoice, iv_Full_Screen, back, iv_bg_play;
    Activity mActivity;
    /**
     * Starts as an empty object, so the getters called in the down touch handler and in onDestroy
     * have an object to work on before the detail reply replaces it.
     */
    LectureInfo info = new LectureInfo();
    private boolean canDisplay = false;
    /**
     * Set by the detail reply from ptype, ystatus and isAuthority; it gates startPlay in setData
     * and onRestart, and the PDF download.
     */
    private boolean hasPermission = false;
    String id;
    String mid;
    String ptype;
    String uid;
    /**
     * Lecture id from the intent; every stream address is CommenUrl.getReceiveStream() + lid + a
     * participant id.
     */
    String lid;
    /**
     * startPlay handles 21, 22 and 23; only 22 plays, and setData also starts the count poll only
     * for 22.
     */
    private int lstatus;
    private String soundPath;
    Dialog dialogConfirm;
    AlertDialog dialog;
    /**
     * Shown as a toast by setData when hasPermission is false.
     */
    private String warmPrompt;
    private RelativeLayout mLiveControl, rl_button;
    private String useidString;  //用户id
    private String urlCreator, urlKeynote;
    private String[] urlnote;
    /**
     * Participant ids for views 1 to 5, where "" means that view has no stream. They start as ""
     * so the equals checks in the touch handlers work before startPlay loads them.
     */
    private String id1 = "", id2 = "", id3 = "", id4 = "", id5 = "";
    private String id6;
    /**
     * Each player is bound to one view in initAoStream: npCreator to view 1, npKeynote to 2,
     * npFirstnote to 3, npSecodenote to 4, npThirdnote to 5.
     */
    private NodePlayer npCreator, npKeynote, npFirstnote, npSecodenote, npThirdnote;
    Handler handlerTime = new Handler();
    /**
     * Handle of the detail request, so onDestroy can cancel a reply that is still pending.
     */
    Callback.Cancelable cancelable;
    /**
     * Milliseconds between viewer count polls; the first poll also waits this long after setData.
     */
    private int TIME = 20000;
    Loadding loadding;

    /**
     * Posts itself again before polling, so an exception thrown by getCountZhiBo is caught here
     * and does not end the loop. The loop runs until onDestroy removes all of handlerTime's
     * callbacks.
     */
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            try {
                handlerTime.postDelayed(this, TIME);//每隔TIME毫秒执行一次
                // 获取讲座人数
                getCountZhiBo();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    };
    /**
     * Each flag flips on every swap of its view with view 1. The view 3 handler uses
     * isTouchVideoView2, and there is no flag named for view 3.
     */
    private boolean isTouchVideoView1 = true, isTouchVideoView2 = true, isTouchVideoView4 = true, isTouchVideoView5 = true;
    /**
     * Folder that downloaded attachments are saved to. onDestroy deletes it, so a file is reused
     * only while this screen stays open.
     */
    private String FUJIAN_PATH = CommenUrl.rootpath + "pdf/";
    File file;
    AlertDialog dialogPlay;
    /**
     * isLivePlay is false while the streams are stopped by the pause button or by leaving for full
     * screen; isVoice is false while the speakers are off.
     */
    private boolean isLivePlay = true, isVoice = true;
    /**
     * True while the control bar is shown and the button row hidden; touching view 1 flips it.
     */
    private boolean isVisitibility = true;
    /**
     * Codes 1 to 5 show view n and codes 11 to 15 hide view n - 10. Because it is built with the
     * activity, the messages it receives are handled on the main thread.
     */
    Handler surfaceHandler = new Handler() {
        @Override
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
    /**
     * Set true only once startPlay has actually started playing, so onRestart does not start the
     * players a second time.
     */
    private boolean isDisplay = false;
    /**
     * True while the download dialog is open. If it is false when the download completes, the
     * viewer is not opened.
     */
    private boolean openWhenLoaded = false;


    /**
     * initAoStream runs before initData, so the players exist before any detail reply can reach
     * startPlay. The view lookups come first because initAoStream binds each player to its view.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityControl.addActivity(this);
        setContentView(R.layout.activity_lecture_screen);
        dataStoreUtil = new DataUtil(this);
        // setData treats an empty user value as not logged in, and startPlay sends it as mid.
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
        iv_Full_Screen = findViewById(R.id.iv_Full_Screen);
        down = findViewById(R.id.tv_down);
        tv_time = findViewById(R.id.tv_time);
        tv_num = findViewById(R.id.tv_num);
        mLiveTime = findViewById(R.id.tv_live_time);
        mLiveControl = findViewById(R.id.rl_live_control);
        rl_button = findViewById(R.id.rl_button);
        x.view().inject(this);
        mActivity = this;
        LivePlayer.init(this);
        // Each LivePlayer event is passed on to the handler field as a Message: the event code in
        // what and the text in the Bundle under "msg". The handler already exists here because
        // field initializers run before onCreate.
        LivePlayer.setDelegate(new LivePlayerDelegate() {
            @Override
            public void onEventCallback(int event, String msg) {
                Message message = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("msg", msg);
                message.setData(b);
                message.what = event;
                handler.sendMessage(message);
            }
        });
        initView();
        initAoStream();
        initData();
        ActivityUtils.getInstance().addActivity("LectureScreenActivity", this);
        back.setOnClickListener(this);
        down.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        iv_Full_Screen.setOnClickListener(this);
        mLiveControl.setOnClickListener(this);
        mLivePause.setOnClickListener(this);
        mLiveVoice.setOnClickListener(this);
        // Each touch event on the main view switches between the control bar and the button row.
        // Returning false leaves the event to the view.
        mVideoView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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


        // Swaps this participant's stream with the main view's stream. Both players are stopped,
        // then restarted with exchanged ids, and id1 and id2 are exchanged with them, so id1..id5
        // always name what each view plays and a later swap with another view starts from that.
        // isTouchVideoView1 records which way round they are now. Nothing happens when id2 is
        // empty or equal to id1. Returning false leaves the touch unconsumed.
        mVideoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (id1.equals(id2) || id2.equals("")) {
                } else {
                    npKeynote.stopPlay();
                    npCreator.stopPlay();
                    if (isTouchVideoView1) {
                        // Traced with id1 "A" and id2 "B": view 1 starts B and view 2 starts A,
                        // and then id1 becomes "B" and id2 becomes "A". The other branch exchanges
                        // the ids first and so gives the same result.
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id2);
                        npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                        String idSwap = id1;
                        id1 = id2;
                        id2 = idSwap;
                        isTouchVideoView1 = false;
                    } else {
                        String idSwap = id1;
                        id1 = id2;
                        id2 = idSwap;
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                        npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id2);
                        isTouchVideoView1 = true;
                    }
                }
                return false;
            }
        });

        // Same swap as view 2, but between view 3 (npFirstnote, id3) and view 1. With id1 "A" and
        // id3 "C", view 1 then plays C, view 3 plays A, and id1 and id3 are exchanged.
        mVideoView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (id1.equals(id3) || id3.equals("")) {
                } else {
                    npCreator.stopPlay();
                    npFirstnote.stopPlay();
                    if (isTouchVideoView2) {
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id3);
                        npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                        String idSwap = id1;
                        id1 = id3;
                        id3 = idSwap;
                        isTouchVideoView2 = false;
                    } else {
                        String idSwap = id1;
                        id1 = id3;
                        id3 = idSwap;
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                        npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + id3);
                        isTouchVideoView2 = true;
                    }
                }
                return false;
            }
        });

        // Same swap, between view 4 (npSecodenote, id4) and view 1. Nothing happens when id4 is
        // empty or already equals id1.
        mVideoView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (id1.equals(id4) || id4.equals("")) {
                } else {
                    npCreator.stopPlay();
                    npSecodenote.stopPlay();
                    if (isTouchVideoView4) {
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id4);
                        npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                        String idSwap = id1;
                        id1 = id4;
                        id4 = idSwap;
                        isTouchVideoView4 = false;
                    } else {
                        String idSwap = id1;
                        id1 = id4;
                        id4 = idSwap;
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                        npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + id4);
                        isTouchVideoView4 = true;
                    }
                }
                return false;
            }
        });

        // Same swap, between view 5 (npThirdnote, id5) and view 1. Nothing happens when id5 is
        // empty or already equals id1.
        mVideoView5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (id1.equals(id5) || id5.equals("")) {
                } else {
                    npCreator.stopPlay();
                    npThirdnote.stopPlay();
                    if (isTouchVideoView5) {
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id5);
                        npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                        String idSwap = id1;
                        id1 = id5;
                        id5 = idSwap;
                        isTouchVideoView5 = false;
                    } else {
                        String idSwap = id1;
                        id1 = id5;
                        id5 = idSwap;
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                        npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid + id5);
                        isTouchVideoView5 = true;
                    }
                }
                return false;
            }
        });

        // Reacts only to ACTION_DOWN, and only with permission and a non-empty attachment path.
        // Returning true consumes every event, so the click listener set on down earlier is not
        // reached.
        down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (hasPermission) {
                        String fileUrl = info.getFile();
                        if (!(fileUrl == null || fileUrl.equals(""))) {
                            String loadUrl = ("http://www.lecturesite.example" + info.getFile()).trim();
                            // The local name is the text after the last "/", so a path ending in
                            // "/docs/a.pdf" is saved as FUJIAN_PATH + "a.pdf". Two attachments
                            // with the same last segment share one local file.
                            String fileName = loadUrl.substring(loadUrl.lastIndexOf("/") + 1);
                            String savePath = FUJIAN_PATH + fileName;
                            file = new File(savePath);
                            // An already saved file opens the PDF viewer directly. Otherwise
                            // downloadFile fetches it and opens the viewer itself when the
                            // download succeeds.
                            if (file.exists()) {
                                String path = CommenUrl.rootpath + "pdf/" + fileName;
                                Uri uri = Uri.parse(path);
                                Intent intentpdf = new Intent(getApplicationContext(), MuPDFActivity.class);
                                intentpdf.setAction(Intent.ACTION_VIEW);
                                intentpdf.setData(uri);
                                startActivity(intentpdf);
                            } else {
                                downloadFile(loadUrl, savePath);
                            }
                        }
                    }

                }
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Pause stops all five players and the clock. Resume restarts the clock from its old
            // base, so the time shown also counts the paused time.
            case R.id.iv_live_pause:
                if (isLivePlay) {
                    isLivePlay = false;
                    npCreator.stopPlay();
                    npKeynote.stopPlay();
                    npFirstnote.stopPlay();
                    npSecodenote.stopPlay();
                    npThirdnote.stopPlay();
                    mLiveTime.stop();
                    mLivePause.setImageResource(R.drawable.nemediacontroller_pause);
                } else {
                    mLiveTime.start();
                    isLivePlay = true;
                    mLivePause.setImageResource(R.drawable.nemediacontroller_play);
                    // Each view n starts only if its id is non-empty and differs from the ids of
                    // views 1 to n-1. For example, with id1 "A", id2 "A" and id3 "B", view 2 stays
                    // stopped and view 3 plays B.
                    if (!id1.equals("")) {
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                    }
                    if (!id2.equals("") && !id2.equals(id1)) {
                        npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id2);
                    }
                    if (!id3.equals("") && !id3.equals(id2) && !id3.equals(id1)) {
                        npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + id3);
                    }
                    if (!id4.equals("") && !id4.equals(id3) && !id4.equals(id2) && !id4.equals(id1)) {
                        npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + id4);
                    }
                    if (!id5.equals("") && !id5.equals(id4) && !id5.equals(id3) && !id5.equals(id2) && !id5.equals(id1)) {
                        npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid + id5);
                    }
                }
                break;
            // Turns the speakers of all five players off or on together, and the icon changes to
            // match.
            case R.id.iv_live_voice:
                if (isVoice) {
                    isVoice = false;
                    npCreator.setSpkEnable(false);
                    npKeynote.setSpkEnable(false);
                    npFirstnote.setSpkEnable(false);
                    npSecodenote.setSpkEnable(false);
                    npThirdnote.setSpkEnable(false);
                    mLiveVoice.setImageResource(R.drawable.nemediacontroller_mute01);
                } else {
                    isVoice = true;
                    npCreator.setSpkEnable(true);
                    npKeynote.setSpkEnable(true);
                    npFirstnote.setSpkEnable(true);
                    npSecodenote.setSpkEnable(true);
                    npThirdnote.setSpkEnable(true);
                    mLiveVoice.setImageResource(R.drawable.nemediacontroller_mute02);
                }
                break;
            // Stops all streams and the clock as pause does, then saves the current id1..id5 under
            // the same keys that startPlay reads, so LectureCrossScreenActivity gets the current
            // arrangement. It then opens that screen with the same lid. The case then falls into
            // default, which only breaks.
            case R.id.iv_Full_Screen:
                isLivePlay = false;
                npCreator.stopPlay();
                npKeynote.stopPlay();
                npFirstnote.stopPlay();
                npSecodenote.stopPlay();
                npThirdnote.stopPlay();
                mLiveTime.stop();
                mLivePause.setImageResource(R.drawable.nemediacontroller_pause);
                SharedPreUtil.put(getApplication(),"id1",id1);
                SharedPreUtil.put(getApplication(),"id2",id2);
                SharedPreUtil.put(getApplication(),"id3",id3);
                SharedPreUtil.put(getApplication(),"id4",id4);
                SharedPreUtil.put(getApplication(),"id5",id5);
                Intent intent = new Intent(this, LectureCrossScreenActivity.class);
                intent.putExtra("lid", lid);
                startActivity(intent);
            default:
                break;
        }
    }


    /**
     * Only status 22 plays. 21 and 23 show a toast, and any other value does nothing, so for every
     * status except 22 isDisplay stays false.
     */
    private void startPlay() {
        switch (lstatus) {
            case 21:
                ToastUtils.showShort(getApplicationContext(), "直播尚未开始，请耐心等待");
                break;
            case 22:
                iv_bg_play.setVisibility(View.GONE);
                // 计时器
                mLiveTime.setBase(SystemClock.elapsedRealtime() - lectureLastTime * 1000);
                mLiveTime.start();
                // The ids are read from SharedPreUtil, not from the detail reply. In this class
                // they are written only in the full screen case, and onDestroy calls
                // SharedPreUtil.clear.
                id1 = SharedPreUtil.getString(getApplication(), "id1");
                id2 = SharedPreUtil.getString(getApplication(), "id2");
                id3 = SharedPreUtil.getString(getApplication(), "id3");
                id4 = SharedPreUtil.getString(getApplication(), "id4");
                id5 = SharedPreUtil.getString(getApplication(), "id5");
                // Uses the same distinct-id rule as resuming from pause, so one stream is never
                // started in two views at once.
                if (!id1.equals("")) {
                    npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                }
                if (!id2.equals("") && !id2.equals(id1)) {
                    npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id2);
                }
                if (!id3.equals("") && !id3.equals(id2) && !id3.equals(id1)) {
                    npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + id3);
                }
                if (!id4.equals("") && !id4.equals(id3) && !id4.equals(id2) && !id4.equals(id1)) {
                    npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + id4);
                }
                if (!id5.equals("") && !id5.equals(id4) && !id5.equals(id3) && !id5.equals(id2) && !id5.equals(id1)) {
                    npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid + id5);
                }
                mLiveControl.setVisibility(View.VISIBLE);
                rl_button.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.GONE);
                isVisitibility = true;
                // Both requests send the detail's id (from getIdString) as "lid", not the intent's
                // lid, together with the user id as "mid", and hand the replies to MyCallBack.
                RequestParams history = new RequestParams(CommenUrl.addHistory());
                history.addBodyParameter("lid", id);
                history.addBodyParameter("mid", useidString);
                x.http().get(history, new MyCallBack<String>());
                RequestParams live = new RequestParams(CommenUrl.addLive());
                live.addBodyParameter("lid", id);
                live.addBodyParameter("mid", useidString);
                x.http().get(live, new MyCallBack<String>());
                isDisplay = true;
                break;
            case 23:
                ToastUtils.showShort(getApplicationContext(), "直播已经结束");
                break;
            default:
                break;
        }
    }

    /**
     * Every event, whatever its code, ends with a hide message for each of views 2 to 5 whose id
     * equals id1. These are sent after the switch's messages, so such a view ends up hidden even
     * if this same event just showed it.
     */
    @Override
    public void onEventCallback(NodePlayer nodePlayer, int event, String msg) {
        switch (event) {
            // Code 1003 hides the matching view and 1102 shows it. The player is matched by
            // reference, and the change is sent through surfaceHandler so it happens on the main
            // thread.
            case 1003:
                // 隐藏对应的视频窗口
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
                // 显示对应的视频窗口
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
     * Shows str in a custom layout added to an AlertDialog after show(). The OK and cancel buttons
     * both only dismiss the dialog.
     */
    private void showDialog(String str) {
        dialogPlay = new AlertDialog.Builder(this).create();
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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogPlay.addContentView(view, params);
    }

    /**
     * Opens a progress dialog that neither a back press nor an outside touch can close, then
     * downloads url to path. Only the dialog's own button closes it early.
     */
    private void downloadFile(String url, final String path) {
        dialogConfirm = new Dialog(this, R.style.MyDialog);
        dialogConfirm.setContentView(R.layout.dialog_loadfile);  //加载自定义的布局
        dialogConfirm.setCancelable(false);             //这个参数设置为false即点击外部和按返回键都不能取消  默认为true
        Button btnDialogCancle = dialogConfirm.findViewById(R.id.btnDialogCancle);
        mProgress = dialogConfirm.findViewById(R.id.circleProgressbar);
        TextView tv_load = dialogConfirm.findViewById(R.id.tvTitle);
        tv_load.setText("正在加载pdf");
        dialogConfirm.setCanceledOnTouchOutside(false);
        mProgress.setProgress(0);
        dialogConfirm.show();
        // openWhenLoaded is true while the dialog is up. The cancel button sets it false, so a later
        // onSuccess does not open the viewer. The request itself keeps running and the file is
        // still saved.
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
                // The percentage is computed in float before the cast, so 512 of 2048 gives 25.
                // With total 0, the division gives NaN or infinity, which the cast turns into 0 or
                // Integer.MAX_VALUE.
                mProgress.setProgress((int) ((((float) current) / total) * 100));
            }

            @Override
            public void onSuccess(File result) {
                // The saved path itself is passed to the viewer as the Uri, the same way the
                // already-downloaded case passes its path.
                if (openWhenLoaded) {
                    Toast.makeText(LectureScreenActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse(path);
                    Intent intentpdf = new Intent(LectureScreenActivity.this, MuPDFActivity.class);
                    intentpdf.setAction(Intent.ACTION_VIEW);
                    intentpdf.setData(uri);
                    startActivity(intentpdf);
                    dialogConfirm.dismiss();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any failure shows the exception text as a toast and closes the dialog. Nothing
                // is opened.
                ex.printStackTrace();
                Toast.makeText(LectureScreenActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                dialogConfirm.dismiss();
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
     * The loading dialog is created before getData shows it. A missing or empty "lid" extra sends
     * no request, so nothing plays and no count is shown.
     */
    private void initData() {
        loadding = new Loadding(this);
        lid = getIntent().getStringExtra("lid");
        if(lid!=null&&!lid.equals("")){
        getData();}

    }

    /**
     * All five players get this activity as delegate, fill their view while keeping the aspect
     * ratio, and share the same buffer and maximum buffer values.
     */
    private void initAoStream() {
        npCreator = new NodePlayer(this);
        npKeynote = new NodePlayer(this);
        npFirstnote = new NodePlayer(this);
        npSecodenote = new NodePlayer(this);
        npThirdnote = new NodePlayer(this);
        npCreator.setDelegate(this);
        npKeynote.setDelegate(this);
        npFirstnote.setDelegate(this);
        npSecodenote.setDelegate(this);
        npThirdnote.setDelegate(this);
        npCreator.setSurfaceView(mVideoView1, NodePlayer.UIViewContentModeScaleAspectFill);
        npKeynote.setSurfaceView(mVideoView2, NodePlayer.UIViewContentModeScaleAspectFill);
        npFirstnote.setSurfaceView(mVideoView3, NodePlayer.UIViewContentModeScaleAspectFill);
        npSecodenote.setSurfaceView(mVideoView4, NodePlayer.UIViewContentModeScaleAspectFill);
        npThirdnote.setSurfaceView(mVideoView5, NodePlayer.UIViewContentModeScaleAspectFill);
        int bufferTime=500;
        npCreator.setBufferTime(bufferTime);
        npKeynote.setBufferTime(bufferTime);
        npFirstnote.setBufferTime(bufferTime);
        npSecodenote.setBufferTime(bufferTime);
        npThirdnote.setBufferTime(bufferTime);
        int maxBufferTime=1000;
        npCreator.setMaxBufferTime(maxBufferTime);
        npKeynote.setMaxBufferTime(maxBufferTime);
        npFirstnote.setMaxBufferTime(maxBufferTime);
        npSecodenote.setMaxBufferTime(maxBufferTime);
        npThirdnote.setMaxBufferTime(maxBufferTime);
    }

    /**
     * "%s" makes the clock show only the elapsed time, with no extra text around it.
     */
    private void initView() {
        mLiveTime.setFormat("%s");
    }


    /**
     * Handles the events that the LivePlayer delegate forwards from onCreate: 1000 and 1001 show a
     * toast, and 1104 stores the video size.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StringBuffer sb = new StringBuffer();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
            String sRecTime = sDateFormat.format(new Date());
            sb.append(sRecTime).append(" - ").append(msg.getData().getString("msg")).append("\r\n");
            switch (msg.what) {
                case 1000:
                    Toast.makeText(LectureScreenActivity.this.getApplicationContext(), "正在连接视频", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    Toast.makeText(LectureScreenActivity.this.getApplicationContext(), "视频连接成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1104:
                    // 视频分辨率，格式为 宽x高
                    String[] size = msg.getData().getString("msg").split("x");
                    // A message of "1280x720" gives srcWidth 1280 and srcHeight 720. Text that is
                    // not two numbers joined by "x" makes Integer.valueOf throw.
                    srcWidth = Integer.valueOf(size[0]);
                    srcHeight = Integer.valueOf(size[1]);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called every TIME ms by runnableTime. The reply is read twice, by CommonResponseBean for the
     * code and as a JSONObject for "count". Only code 1 updates the label, and every error is
     * ignored.
     */
    public void getCountZhiBo(){
        RequestParams params=new RequestParams(CommenUrl.getLectureZb());
        params.addBodyParameter("lid",lid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommonResponseBean commonResponseBean=new CommonResponseBean().getcommenHit(result);
                try {
                    JSONObject mObject=new JSONObject(result);
                    if (commonResponseBean.getCode()==1){
                        tv_num.setText(mObject.getString("count")+"人");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Sends the logged-in user id as uid, or "66" when no user is stored, together with lid. The
     * handle is kept in cancelable for onDestroy.
     */
    private void getData() {
        loadding.show("正在获取数据...");


        RequestParams params = new RequestParams(CommenUrl.getLectureDetil());
        DataUtil dataStoreUtil = new DataUtil(this);
        if (dataStoreUtil.getUser().equals("")) {
            params.addBodyParameter("uid", "66");
        } else {
            params.addBodyParameter("uid", new DataUtil(this).getUser());
        }
        params.addBodyParameter("lid", lid);
        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only code 1 fills info, using Gson on the "data" object. The mere presence
                    // of a tIsSubscribe or cIsSubscribe key sets that flag to 1, whatever its
                    // value.
                    if (code == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        info = gson.fromJson(object.toString(), LectureInfo.class);
                        if (jsonObject.getJSONObject("data").has("tIsSubscribe")) {
                            info.settIsSubscribe(1);
                        }
                        if (jsonObject.getJSONObject("data").has("cIsSubscribe")) {
                            info.setcIsSubscribe(1);
                        }
                        try {
                            // ptype 46 grants permission only for ystatus 1 without isAuthority
                            // 44. ptype 10 always grants it. ptype 11 and 12 grant it unless
                            // isAuthority is 44, and in that case the reply's "message" becomes
                            // the prompt. Any other ptype or ystatus leaves hasPermission and
                            // warmPrompt unchanged.
                            switch (info.getPtype()) {
                                case 46:
                                    switch (info.getYstatus()) {
                                        case 1:
                                            if (info.getIsAuthority() == 44) {
                                                hasPermission = false;
                                                warmPrompt = jsonObject.getString("message");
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
                                    }
                                    break;
                                case 10:
                                    hasPermission = true;
                                    if (info.getYstatus() == 1) {
                                        warmPrompt = "您已经预约过该讲座，请勿重复预约！";
                                    }
                                    break;
                                case 11:
                                    if (info.getIsAuthority() == 44) {
                                        hasPermission = false;
                                        warmPrompt = jsonObject.getString("message");
                                    } else {
                                        hasPermission = true;
                                        warmPrompt = "您已获得该讲座观看权限，无需再次购买！";
                                    }
                                    break;
                                case 12:
                                    if (info.getIsAuthority() == 44) {
                                        hasPermission = false;
                                        warmPrompt = jsonObject.getString("message");
                                    } else {
                                        hasPermission = true;
                                        warmPrompt = "您已获得该讲座观看权限，无需再次申请观看！";
                                    }
                                    break;
                            }
                        } catch (Exception e) {

                        }
                        // Runs even when the permission switch threw, because that exception is
                        // swallowed just above.
                        canDisplay = true;
                        setData();
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "数据获取失败，请稍后再试!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both the success and failure paths, because the outer catch only logs
                // the exception.
                loadding.close();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadding.close();
                Toast.makeText(LectureScreenActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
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
     * Seconds from the lecture start to now, never negative. It sets the clock's base in
     * startPlay.
     */
    private long lectureLastTime = 0;

    /**
     * Copies the detail into fields, then decides in turn the elapsed time, the count label, the
     * attachment button and whether to play.
     */
    private void setData() {
        id = "" + info.getIdString();
        lstatus = info.getLstatus();
        mid = "" + info.getMid();
        soundPath = "http://www.lecturesite.example" + info.getPath();  //音频播放路径
        // stime has no seconds, so ":00" is added. Now is formatted and parsed again, which drops
        // its milliseconds. A start at 10:00 with now at 10:01:30 gives 90. A parse failure leaves
        // the value unchanged.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // 讲座的开始时间
            Date d1 = df.parse(info.getStime() + ":00");
            // 当前的时间
            Date d2 = df.parse(formatter.format(new Date(System.currentTimeMillis())));
            // 转换为s
            lectureLastTime = (d2.getTime() - d1.getTime()) / 1000;
            if (lectureLastTime <= 0) {
                lectureLastTime = 0;
            }
        } catch (Exception e) {
        }


        // Only a live lecture (22) starts the count poll and sets hasSpeaker. An ended one (23)
        // hides the count, and any other status shows the count once.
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

        String fileUrl = info.getFile();
        if (TextUtils.isEmpty(fileUrl)) {
            down.setVisibility(View.GONE);
        } else {
            // The last three characters, in lower case, must be "pdf". A path ending in ".PDF"
            // keeps the button and one ending in ".doc" hides it. A value shorter than three
            // characters makes substring throw.
            if (!fileUrl.substring(fileUrl.length() - 3, fileUrl.length()).toLowerCase().equals("pdf")) {
                down.setVisibility(View.GONE);
            }
        }


        // DisplayImageOptions是用于设置图片显示的类
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.play_bg) // 图片加载好前显示的图片
                .showImageForEmptyUri(R.drawable.play_bg) // 图片加载路径为空的时候显示的图片
                .showImageOnFail(R.drawable.play_bg)// 图片加载失败的时候显示的图片
                .cacheInMemory(true)// 内存缓存
                .cacheOnDisc(true)
                .build();// 创建配置过得DisplayImageOption对象
        // Without a logged-in user, this opens the login screen and nothing plays.
        if (useidString.equals("")) {
            ToastUtil.showToast(this, "请先登陆");
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (info == null) {
                Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }


           // Lectures with miketype 50 and type 6 only show the dialog, whatever the permission.
           // All others play when permitted, or else show warmPrompt as a toast.
           if ( info.getMiketype() == 50&& info.getType() == 6 ) {
               showDialog( "本讲座为微信语音讲座，请关注示例课堂微信公众号(ID:sample_lectures)，通过公众号菜单进入微信网站收听该讲座直播");
           } else  {
                if (hasPermission) {
                    startPlay();
                } else {
                    ToastUtils.showShort(getApplicationContext(), warmPrompt);
                }
            }
        }
    }

    /**
     * The poll is removed only for status 22, the only status for which setData posts it.
     */
    @Override
    protected void onDestroy() {
        if (info.getLstatus() == 22) {
            handlerTime.removeCallbacksAndMessages(null);
        }
        // A detail reply still on its way would start the count poll and the players after this.
        if (cancelable != null) {
            cancelable.cancel();
        }
        try {
            // Deletes the attachment folder with every PDF downloaded here. Any failure is
            // ignored, so closing goes on.
            FileType.deleteFile(new File(FUJIAN_PATH));
        } catch (Exception e) {

        }
        // Each player is stopped before it is released with deInit.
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
        ActivityUtils.getInstance().delActivity("LectureScreenActivity");
        SharedPreUtil.clear(getApplication());
        super.onDestroy();

    }


    /**
     * Set in setData, only for status 22: true when the detail has a non-empty tid.
     */
    private boolean hasSpeaker = false;

    // Back on the screen, play starts only if it may and has not started yet; once started, the
    // players, the clock and the pause state are left as they are.
    @Override
    protected void onRestart() {
        // isDisplay is set only when status 22 starts playing. So for a lecture not yet started or
        // already ended, every return to this screen shows startPlay's toast again.
        if (hasPermission && !isDisplay) {
            startPlay();
        }
        super.onRestart();
    }

}
