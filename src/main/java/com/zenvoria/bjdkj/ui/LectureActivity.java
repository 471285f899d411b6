/*
 * Shows one lecture's detail screen. It reads the lecture id from the launching Intent, posts it
 * to the detail endpoint, parses the reply into info with Gson, and derives hasPermission,
 * warmPrompt and the status button's label from ptype, ystatus and isAuthority. Pressing play
 * branches on lstatus: 22 starts up to five NodePlayer live streams whose ids come from allId, 24
 * plays the recorded path in an NEVideoView, and other codes only show a message. Player events
 * become codes on surfaceHandler, which shows or hides the matching surface, and status() moves
 * another active stream into the keynote player when that one drops. The screen also runs four
 * lazily created tab fragments with a sliding cursor, a handout PDF download, reservation and
 * sign-up requests, a hand-off to a product page, orientation switching and a full-screen live
 * screen returned through request code 2.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.priralix.wt.ui.ImproveInfoActivity;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.CircleProgressView;
import com.netease.neliveplayer.NEMediaPlayer;
import com.netease.neliveplayerdemo.NEMediaController;
import com.netease.neliveplayerdemo.NEVideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.bean.ProductInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.LectureFragment01;
import com.zenvoria.bjdkj.fragment.LectureFragment02;
import com.zenvoria.bjdkj.fragment.LectureFragment03;
import com.zenvoria.bjdkj.fragment.LectureFragment04;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.FileType;
import com.zenvoria.bjdkj.utils.ToastUtil;
import com.zenvoria.bjdkj.weight.Loadding;
import com.xiaozeng.HomeKeyObserver;
import com.xiaozeng.SharedPreUtil;
import com.xiaozeng.Unit;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LectureActivity extends Activity implements NodePlayerDelegate {

    public final static int NELP_LOG_UNKNOWN = 0;
    public final static int NELP_LOG_DEFAULT = 1;
    public final static int NELP_LOG_VERBOSE = 2;
    public final static int NELP_LOG_DEBUG = 3;
    public final static int NELP_LOG_INFO = 4;
    public final static int NELP_LOG_WARN = 5;
    public final static int NELP_LOG_ERROR = 6;
    public final static int NELP_LOG_FATAL = 7;
    public final static int NELP_LOG_SILENT = 8;
    /**
     * Request code passed with the personal-info form opened by showStartPlayDialog.
     * onActivityResult matches it and, when the result is RESULT_OK, refreshes the reservation
     * state.
     */
    protected static final int IMPROVE_INFO = 101;
    private static final String TAG = LectureActivity.class.getSimpleName();
    @ViewInject(R.id.tv_num)
    TextView mNum;
    @ViewInject(R.id.tv_time)
    TextView mTime;
    @ViewInject(R.id.tv_down)
    TextView mHandout;
    @ViewInject(R.id.rl_play)
    RelativeLayout mRL;
    @ViewInject(R.id.iv_bg_play)
    ImageView mImageViewBG;
    @ViewInject(R.id.iv_play)
    ImageView mPlayButton;
    @ViewInject(R.id.tv_lstatus)
    TextView mStatusTextView;
    /**
     * Starts as a default-constructed LectureInfo, so listeners that call getLecattr() or
     * getLstatus() before the details arrive read that empty object. getData replaces it with the
     * object Gson parses, and setTabSelection hands whichever object is current to newly created
     * fragments.
     */
    LectureInfo info = new LectureInfo();
    boolean isMicOn = true;
    int lIsSubscribe = 0;
    /**
     * Lecture id taken from info.getIdString() in setData. It is the "lid" value that yuYue,
     * addLive and addHistory send and that the info form receives, while the Intent's lid field is
     * used for the detail, count and stream requests.
     */
    String id;
    /**
     * Lecture state copied from info in setData. The rest of the class treats 21 as not yet
     * started, 22 as live, 23 as ended and 24 as recorded playback; the default of 21 makes play
     * show the "not started" toast until details load.
     */
    int lstatus = 21;
    int time = 0;
    /**
     * Lecture id from the launching Intent's "lid" extra. It is the key of the detail request and
     * is also placed between the receive-stream base and each stream id to form live URLs.
     */
    String lid;
    String uid;
    /**
     * Full address of the recorded media, built in setData from a fixed host prefix and
     * info.getPath(); startPlay's case 24 hands it to mVideoView.
     */
    String soundPath;
    String mid;
    String ptype;
    Loadding loadding;
    boolean timeStatus;
    /**
     * Progress dialog of the handout download. It is shared with the download callbacks, which
     * dismiss it on success or error.
     */
    Dialog dialogConfirm;
    // 下载pdf文件的路径
    private String FUJIAN_PATH = CommenUrl.rootpath + "pdf/";
    /**
     * Stream ids in the order built by startPlay's live branch: info's mUid, then tid, then each
     * comma-separated admin entry. Index 0 feeds npKeynote, 1 npCreator, and 2 to 4 the other
     * three players; pause/resume, status() and onActivityResult index into it the same way.
     */
    private List<String> allId = new ArrayList<>();
    /**
     * True after selectScreen has switched to landscape. While it is true, iv_back and the back
     * key call selectScreen again to return to portrait instead of closing the screen.
     */
    private boolean Horizontal = false;
    @ViewInject(R.id.control)
    RelativeLayout mControl;
    /**
     * mVideoView plays recorded media; mVideoView1 to mVideoView5 are only used as surfaces for
     * the five live NodePlayers, paired in initAoStream.
     */
    public NEVideoView mVideoView;
    public NEVideoView mVideoView1;
    public NEVideoView mVideoView2;
    public NEVideoView mVideoView3;
    public NEVideoView mVideoView4;
    public NEVideoView mVideoView5;
    AlertDialog dialog;
    File file;
    @ViewInject(R.id.tv_max_time)
    TextView mMaxTextView;
    @ViewInject(R.id.tv_current_time)
    TextView mCurrentTextView;
    @ViewInject(R.id.seekbar)
    SeekBar mSeekbar;
    @ViewInject(R.id.rl_button)
    RelativeLayout rl_button;
    @ViewInject(R.id.linearLayout01)
    LinearLayout linearLayout01;
    private ImageView iv_Full_Screen;
    AlertDialog dialogPlay;
    /**
     * Polling period in milliseconds for the live viewer count, both for the first post in setData
     * and for each repost in runnableTime; 20000 gives one request every 20 seconds.
     */
    private int TIME = 20000;
    private LinearLayout ll;
    private LinearLayout ll1;
    private LinearLayout ll2;
    // 是否正在播放
    private boolean isDisplay = false;
    private NodePlayer npCreator;
    private NodePlayer npKeynote;
    private NodePlayer npFirstnote;
    private NodePlayer npSecodenote;
    private NodePlayer npThirdnote;
    /**
     * Whether each player currently counts as active. Event 1001 sets a flag and 1002 clears it;
     * status() also moves the flag from a secondary player to npKeynote when it hands that stream
     * over.
     */
    private boolean npCreatorStatus = false;
    private boolean npKeynoteStatus = false;
    private boolean npFirstnoteStatus = false;
    private boolean npSecodenoteStatus = false;
    private boolean npThirdnoteStatus = false;
    private String urlCreator;
    private String urlKeynote;
    /**
     * Comma-split admin field of info, appended to allId after the creator and keynote ids.
     */
    private String[] urlnote;
    /**
     * Seconds since the scheduled start, computed in setData and clamped to 0 for lectures that
     * have not started. startPlay subtracts it from the chronometer base so the live timer shows
     * the elapsed lecture time, not the viewing time.
     */
    private long lectureLastTime = 0;
    /**
     * Whether the user may play the lecture and get its handout, set in getData from ptype and
     * isAuthority. When false, play and handout clicks only show warmPrompt.
     */
    private boolean hasPermission = false;
    private boolean hasSpeaker = false;
    private boolean mHardware = true;
    /**
     * False until the first onPause and never reset afterwards; once true, every onRestart and
     * onResume starts mVideoView again if it is not already playing. onCreate passes its initial
     * false to setPauseInBackground.
     */
    private boolean pauseInBackgroud = false;
    private String mMediaType;
    private String mDecodeType;
    private HomeKeyObserver mHomeKeyObserver;
    private NEMediaController mMediaController;
    NEMediaPlayer mMediaPlayer = new NEMediaPlayer();
    /**
     * Whether the live streams are running. iv_live_pause flips it, full screen clears it before
     * leaving, and onActivityResult sets it back on return from request code 2.
     */
    private boolean isLivePlay = true;
    /**
     * Whether the speakers of all five players are enabled; each iv_live_voice click flips it and
     * applies the new state to every player.
     */
    private boolean isVoice = true;
    @ViewInject(R.id.rl_live_control)
    RelativeLayout mLiveControl;
    @ViewInject(R.id.iv_live_pause)
    ImageView mLivePause;
    @ViewInject(R.id.iv_live_voice)
    ImageView mLiveVoice;
    @ViewInject(R.id.tv_live_time)
    Chronometer mLiveTime;

    /**
     * Last cursor animation. When the tapped tab is already the current one, no branch of
     * onTitleSelected assigns a new one, so the previous animation, which ends on that same tab,
     * is started again.
     */
    private Animation animation;
    private ImageView mcursorView;
    /**
     * Width in pixels of the cursor bitmap; with offset it fixes the distance between tab
     * positions, one slot being offset * 2 + bmpW.
     */
    private int bmpW;
    private boolean flag = true;
    /**
     * Left margin that centres the cursor bitmap in one tab slot, computed in InitImageView.
     */
    private int offset = 0;
    /**
     * Tab the cursor currently rests on; onTitleSelected uses it as the animation start before
     * overwriting it.
     */
    private int currIndex = 0;
    private FragmentManager fragmentManager;
    private LectureFragment01 mFragment01;
    private LectureFragment02 mFragment02;
    private LectureFragment03 mFragment03;
    private LectureFragment04 mFragment04;
    /**
     * Tab index saved in onSaveInstanceState and read back in onRestoreInstanceState; getData's
     * reply shows this tab. onTitleSelected does not change it.
     */
    private int position = 0;
    /**
     * Message shown when an action is refused or already done. getData sets it per ptype, often
     * from the server's "message"; yuYue and the IMPROVE_INFO result overwrite it after a
     * reservation or sign-up.
     */
    private String warmPrompt;

    Activity mActivity;
    /**
     * Becomes true once getData has parsed a successful reply. MyOnClickListener ignores tab
     * clicks until then, so fragments are never created before info holds the loaded details.
     */
    private boolean canDisplay = false;
    /**
     * True while the download dialog is open. The dialog's cancel button clears it, and onSuccess
     * only opens the viewer when it is still true; the request itself keeps running after a
     * cancel.
     */
    private boolean openWhenLoaded = false;
    /**
     * User id read once in onCreate. An empty string means no login, and the handout, play and
     * status buttons then send the user to LoginActivity.
     */
    private String useidString;

    private DataUtil dataStoreUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityControl.addActivity registers this screen with that helper right after the
        // platform call.
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        dataStoreUtil = new DataUtil(this);
        useidString = dataStoreUtil.getUser();

        // The layout has to be set before findViewById and x.view().inject, since both look views
        // up in it.
        setContentView(R.layout.activity_lecture_detail);
        mVideoView = findViewById(R.id.video_view);
        mVideoView1 = findViewById(R.id.video1);
        mVideoView2 = findViewById(R.id.video2);
        mVideoView3 = findViewById(R.id.video3);
        mVideoView4 = findViewById(R.id.video4);
        mVideoView5 = findViewById(R.id.video5);
        iv_Full_Screen = findViewById(R.id.iv_Full_Screen);
        ll = findViewById(R.id.ll);// 课件隐藏显示
        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);// 老师摄像头,默认摄像头
        // Fills every @ViewInject field and binds onButtonClick through its @Event annotation.
        // initView must run after this, because initTitle and the chronometer setup use the
        // injected views.
        x.view().inject(this);
        mActivity = this;
        LivePlayer.init(this);
        // Forwards LivePlayer events to handler as a Message whose what is the event code and
        // whose bundle carries the text under "msg", so they are handled on the thread that
        // created handler.
        LivePlayer.setDelegate(new LivePlayerDelegate() {
            @Override
            public void onEventCallback(int event, String msg) {
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("msg", msg);
                message.setData(b);
                message.what = event;
                LectureActivity.this.handler.sendMessage(message);
            }
        });
        // initView builds tabs and cursor, initAoStream needs the five surfaces found above, and
        // initData starts the detail request whose reply fills info; the order follows those
        // dependencies.
        initView();
        initAoStream();
        initData();
        /*
         * home键监听
         */
        mHomeKeyObserver = new HomeKeyObserver(this);
        // The home key pauses only recorded playback of lectures with lecattr 9, which startPlay
        // treats as video; audio lectures and live streams keep running.
        mHomeKeyObserver.setHomeKeyListener(new HomeKeyObserver.OnHomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                if (LectureActivity.this.info.getLecattr() == 9) {
                    mVideoView.pause();
                }
            }

            @Override
            public void onHomeKeyLongPressed() {
                if (LectureActivity.this.info.getLecattr() == 9) {
                    mVideoView.pause();
                }
            }
        });
        mHomeKeyObserver.startListen();

        // Both choices are fixed here, so the branches below always resolve to software decoding
        // (mHardware false) and buffer strategy 1.
        mMediaType = "videoondemand";
        mDecodeType = "software";

        if (mDecodeType.equals("hardware")) {
            mHardware = true;
        } else if (mDecodeType.equals("software")) {
            mHardware = false;
        }

        mMediaController = new NEMediaController(this);
        // The controller is anchored above mVideoView and its show/hide listeners swap rl_button,
        // so the overlay buttons and the controller are not visible together.
        mMediaController.setAbove(mVideoView);

        if (mMediaType.equals("livestream")) {
            mVideoView.setBufferStrategy(0);
        } else {
            mVideoView.setBufferStrategy(1);
        }

        mVideoView.setMediaController(mMediaController);
        mVideoView.setMediaType(mMediaType);
        mVideoView.setVideoScalingMode(0);
        mVideoView.setHardwareDecoder(mHardware);
        mVideoView.setPauseInBackground(pauseInBackgroud);
        mVideoView.requestFocus();
        mMediaController.setOnShownListener(mOnShowListener);
        mMediaController.setOnHiddenListener(mOnHiddenListener);
        // Shows the controller once at start; mOnShowListener hides rl_button at the same moment.
        mMediaController.show();
    }

    /**
     * Only stores the FragmentManager. setTabSelection depends on it, so initView must have run
     * before getData's reply arrives.
     */
    private void setDefaultFragment() {
        fragmentManager = getFragmentManager();
    }

    /**
     * Hides every fragment already created, then creates the selected one on first use with the
     * info current at that moment, or shows the existing one. A fragment built before getData
     * replaced info keeps the object it was given. An index outside 0 to 3 leaves all fragments
     * hidden.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (mFragment01 == null) {
                    mFragment01 = new LectureFragment01().newInstance(info);
                    transaction.add(R.id.content, mFragment01);
                } else {
                    transaction.show(mFragment01);
                }
                break;
            case 1:
                if (mFragment02 == null) {
                    mFragment02 = new LectureFragment02().newInstance(info);
                    transaction.add(R.id.content, mFragment02);
                } else {
                    transaction.show(mFragment02);
                }
                break;
            case 2:
                if (mFragment03 == null) {
                    mFragment03 = new LectureFragment03().newInstance(info);
                    transaction.add(R.id.content, mFragment03);
                } else {
                    transaction.show(mFragment03);
                }
                break;
            case 3:
                if (mFragment04 == null) {
                    mFragment04 = new LectureFragment04().newInstance(info);
                    transaction.add(R.id.content, mFragment04);
                } else {
                    transaction.show(mFragment04);
                }
                break;
        }
        // commitAllowingStateLoss lets this run from a network callback even after the state has
        // been saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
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
        // Restores the tab index only; getData's reply shows it when the restore comes first.
        position = savedInstanceState.getInt("position");
        // Before the details are in, getData's reply shows the tab, so that it gets the loaded info.
        if (canDisplay) {
            setTabSelection(position);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab index is saved; everything else is rebuilt by the detail request after
        // recreation.
        outState.putInt("position", position);
    }

    /**
     * Creates the five live players, routes their events to onEventCallback, pairs each with its
     * surface and gives all of them the same buffer settings. It must run after the video views
     * are found in onCreate and before any startPlay call.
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
        // Surface pairing that surfaceHandler codes rely on: keynote→video3 (1/11),
        // creator→video1 (2/12), first→video4 (3/13), second→video2 (4/14), third→video5 (5/15).
        npKeynote.setSurfaceView(mVideoView3, NodePlayer.UIViewContentModeScaleAspectFill);
        npCreator.setSurfaceView(mVideoView1, NodePlayer.UIViewContentModeScaleAspectFill);
        npFirstnote.setSurfaceView(mVideoView4, NodePlayer.UIViewContentModeScaleAspectFill);
        npSecodenote.setSurfaceView(mVideoView2, NodePlayer.UIViewContentModeScaleAspectFill);
        npThirdnote.setSurfaceView(mVideoView5, NodePlayer.UIViewContentModeScaleAspectFill);
        // Both buffer values are handed to NodePlayer unchanged and are the same for all five
        // players.
        int bufferTime = 500;
        npCreator.setBufferTime(bufferTime);
        npKeynote.setBufferTime(bufferTime);
        npFirstnote.setBufferTime(bufferTime);
        npSecodenote.setBufferTime(bufferTime);
        npThirdnote.setBufferTime(bufferTime);
        int maxBufferTime = 1000;
        npCreator.setMaxBufferTime(maxBufferTime);
        npKeynote.setMaxBufferTime(maxBufferTime);
        npFirstnote.setMaxBufferTime(maxBufferTime);
        npSecodenote.setMaxBufferTime(maxBufferTime);
        npThirdnote.setMaxBufferTime(maxBufferTime);
    }

    /**
     * Turns player events into surfaceHandler codes. Events 1001 and 1102 give 1–5, which show a
     * surface. 1002 clears the player's flag and gives 11–15, which hide it. 1003 gives 11–15
     * without touching the flag. Any event, listed or not, then runs status().
     */
    @Override
    public void onEventCallback(NodePlayer player, int event, String msg) {
        // Every case compares the reporting player against all five fields, so one event produces
        // exactly the code of that player; an event from an unknown player produces none.
        switch (event) {
            case 1001:
                if (npKeynote == player) {
                    npKeynoteStatus = true;
                    Message msg1 = new Message();
                    msg1.what = 1;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npCreator == player) {
                    npCreatorStatus = true;
                    Message msg1 = new Message();
                    msg1.what = 2;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npFirstnote == player) {
                    npFirstnoteStatus = true;
                    Message msg1 = new Message();
                    msg1.what = 3;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npSecodenote == player) {
                    npSecodenoteStatus = true;
                    Message msg1 = new Message();
                    msg1.what = 4;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npThirdnote == player) {
                    npThirdnoteStatus = true;
                    Message msg1 = new Message();
                    msg1.what = 5;
                    surfaceHandler.sendMessage(msg1);
                }
                break;
            case 1002:
                if (npKeynote == player) {
                    npKeynoteStatus = false;
                    Message msg1 = new Message();
                    msg1.what = 11;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npCreator == player) {
                    npCreatorStatus = false;
                    Message msg1 = new Message();
                    msg1.what = 12;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npFirstnote == player) {
                    npFirstnoteStatus = false;
                    Message msg1 = new Message();
                    msg1.what = 13;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npSecodenote == player) {
                    npSecodenoteStatus = false;
                    Message msg1 = new Message();
                    msg1.what = 14;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npThirdnote == player) {
                    npThirdnoteStatus = false;
                    Message msg1 = new Message();
                    msg1.what = 15;
                    surfaceHandler.sendMessage(msg1);
                }
                break;
            case 1003:
                if (npKeynote == player) {
                    Message msg1 = new Message();
                    msg1.what = 11;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npCreator == player) {
                    Message msg1 = new Message();
                    msg1.what = 12;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npFirstnote == player) {
                    Message msg1 = new Message();
                    msg1.what = 13;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npSecodenote == player) {
                    Message msg1 = new Message();
                    msg1.what = 14;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npThirdnote == player) {
                    Message msg1 = new Message();
                    msg1.what = 15;
                    surfaceHandler.sendMessage(msg1);
                }
                break;
            case 1102:
                if (npKeynote == player) {
                    Message msg1 = new Message();
                    msg1.what = 1;
                    surfaceHandler.sendMessage(msg1);

                }
                if (npCreator == player) {
                    Message msg1 = new Message();

                    msg1.what = 2;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npFirstnote == player) {
                    Message msg1 = new Message();

                    msg1.what = 3;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npSecodenote == player) {
                    Message msg1 = new Message();

                    msg1.what = 4;
                    surfaceHandler.sendMessage(msg1);
                }
                if (npThirdnote == player) {
                    Message msg1 = new Message();

                    msg1.what = 5;
                    surfaceHandler.sendMessage(msg1);
                }
                break;
        }

        // Runs after every event so that a drop of the keynote stream can be filled at once by
        // another active stream.
        status();

    }

    /**
     * Keeps npKeynote busy and hides idle surfaces. When the keynote flag is false, the first
     * flagged player among creator, first, second and third, in that order, hands its stream to
     * npKeynote: surface 1 is shown, npKeynote restarts on allId index 1 to 4, id1 records it and
     * the two flags swap. Then each still-false flag sends its hide code. Example: keynote reports
     * 1002 while creator is flagged; npKeynote restarts on allId.get(1), the creator flag drops,
     * and code 12 hides mVideoView1.
     */
    private void status() {
        if (!npKeynoteStatus) {
            if (npCreatorStatus) {
                Message msg1 = new Message();
                msg1.what = 1;
                surfaceHandler.sendMessage(msg1);
                npKeynote.stopPlay();
                // id1 follows the stream npKeynote is now playing, so the pause/resume and
                // full-screen paths restart the same stream.
                id1 = allId.get(1);
                npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                npCreatorStatus = false;
                npKeynoteStatus = true;

            } else if (npFirstnoteStatus) {
                Message msg1 = new Message();
                msg1.what = 1;
                surfaceHandler.sendMessage(msg1);
                npKeynote.stopPlay();
                id1 = allId.get(2);

                npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                npFirstnoteStatus = false;
                npKeynoteStatus = true;
            } else if (npSecodenoteStatus) {
                Message msg1 = new Message();
                msg1.what = 1;
                surfaceHandler.sendMessage(msg1);

                npKeynote.stopPlay();
                id1 = allId.get(3);

                npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id1);

                npSecodenoteStatus = false;
                npKeynoteStatus = true;
            } else if (npThirdnoteStatus) {
                Message msg1 = new Message();
                msg1.what = 1;
                surfaceHandler.sendMessage(msg1);

                npKeynote.stopPlay();
                id1 = allId.get(4);

                npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id1);

                npThirdnoteStatus = false;
                npKeynoteStatus = true;
            }
        }
        // These hide codes go out after every event, including for players that never started, so
        // unused surfaces stay invisible.
        if (!npCreatorStatus) {
            Message msg1 = new Message();
            msg1.what = 12;
            surfaceHandler.sendMessage(msg1);

        }
        if (!npFirstnoteStatus) {
            Message msg1 = new Message();
            msg1.what = 13;
            surfaceHandler.sendMessage(msg1);

        }
        if (!npSecodenoteStatus) {
            Message msg1 = new Message();

            msg1.what = 14;
            surfaceHandler.sendMessage(msg1);
        }

        if (!npThirdnoteStatus) {
            Message msg1 = new Message();

            msg1.what = 15;
            surfaceHandler.sendMessage(msg1);
        }
    }

    /**
     * 初始話view
     */
    private void initView() {
        // 设置我的计时器时间格式
        mLiveTime.setFormat("%s");
        // initTitle must come before InitImageView, which divides the screen width by
        // mTitles.size() and would otherwise divide by zero.
        initTitle();
        InitImageView();
        setDefaultFragment();
    }

    @ViewInject(R.id.text1)
    private TextView mTitle1;
    @ViewInject(R.id.text2)
    private TextView mTitle2;
    @ViewInject(R.id.text3)
    private TextView mTitle3;
    @ViewInject(R.id.text4)
    private TextView mTitle4;

    private List<TextView> mTitles;

    /**
     * 初始化 所有title
     */
    private void initTitle() {
        // Order in this list is the tab index used by MyOnClickListener, onTitleSelected and the
        // colour loop.
        mTitles = new ArrayList<>();
        mTitles.add(mTitle1);
        mTitles.add(mTitle2);
        mTitles.add(mTitle3);
        mTitles.add(mTitle4);
        mTitle1.setOnClickListener(new MyOnClickListener(0));
        mTitle2.setOnClickListener(new MyOnClickListener(1));
        mTitle3.setOnClickListener(new MyOnClickListener(2));
        mTitle4.setOnClickListener(new MyOnClickListener(3));
    }

    //初始化imageview
    private void InitImageView() {
        // The bitmap is decoded only to read its width.
        mcursorView = findViewById(R.id.cursor);
        // The cursor spans one tab slot and the bitmap is centred in it. Example: screen 1080 px
        // with 4 tabs gives a 270 px slot; with bmpW 100 the offset is 85. mTitles must already be
        // filled, so initTitle has to run first.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.nav_bg).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
        int screenW = dm.widthPixels;
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mcursorView.getLayoutParams();
        lParams.width = screenW / mTitles.size();
        mcursorView.setLayoutParams(lParams);
        offset = (screenW / mTitles.size() - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mcursorView.setImageMatrix(matrix);
        // The first tab starts highlighted, matching the cursor's starting position.
        mTitle1.setTextColor(Color.parseColor("#ffF75A46"));
    }

    //Title栏点击点击
    private void onTitleSelected(int index) {
        setTabSelection(index);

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
        // Updated before the colour loop and before the animation starts, so the next call starts
        // from this tab.
        currIndex = index;
        for (int i = 0; i < mTitles.size(); i++) {
            if (i == index) {
                mTitles.get(i).setTextColor(Color.parseColor("#ffF75A46"));
            } else {
                mTitles.get(i).setTextColor(Color.parseColor("#aa000000"));
            }
        }

        // 首次点击当前所在的标签时还没有动画
        if (animation != null) {
            animation.setDuration(300);
            // fillAfter keeps the cursor at the end of the translation; without it the cursor
            // would jump back to tab 0 after each move.
            animation.setFillAfter(true);
            mcursorView.startAnimation(animation);
        }
    }

    /**
     * Holds a fixed tab index and forwards clicks only once canDisplay is true, so no fragment is
     * built before the details are loaded.
     */
    class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (LectureActivity.this.canDisplay) {
                LectureActivity.this.onTitleSelected(index);
            }
        }
    }

    /**
     * 显示预约时的对话框
     */
    private void showStartPlayDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        View view = View.inflate(this, R.layout.view_dialog_info, null);
        Button ok = view.findViewById(R.id.bt_ok);
        TextView content = view.findViewById(R.id.tv_content);
        content.setText("该讲座需要提交个人名片信息方可报名");
        ok.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(getApplicationContext(),
                                        ImproveInfoActivity.class)
                                .putExtra("lid", id), IMPROVE_INFO);
                        dialog.dismiss();
                    }
                });

        Button cancel = view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.addContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The loading dialog must exist before getData calls show on it. With no "lid" extra, or
        // an empty one, no request is sent, canDisplay stays false and the tabs stay inert.
        loadding = new Loadding(this);
        lid = getIntent().getStringExtra("lid");
        if (lid != null && !lid.equals("")) {
            getData();
        }
    }

    /**
     * 2131231101 and 2131231288 are the ids of no view in this screen's layout, so no click is
     * bound to them.
     */
    @Event(value = {2131231101, R.id.iv_play, 2131231288, R.id.iv_Full_Screen, R.id.iv_back,
            R.id.tv_down, R.id.tv_lstatus, R.id.iv_live_pause, R.id.iv_live_voice},
            type = View.OnClickListener.class)
    private void onButtonClick(View v) {
        // Every branch except back and full screen works on the state that getData and startPlay
        // left behind, so clicks before the details load act on the default info and flags.
        switch (v.getId()) {
            case R.id.iv_back:
                // In landscape the back button only restores portrait; the screen is closed from
                // portrait.
                if (Horizontal) {
                    selectScreen();
                } else {
                    finish();
                }
                break;
            case R.id.tv_down:
                // Handout flow: login, then permission, then the file. The save name is everything
                // after the last '/' of the full URL, so a file path ending in "/notes/a.pdf" is
                // saved as FUJIAN_PATH + "a.pdf". An existing copy opens directly in
                // MuPDFActivity; otherwise downloadFile fetches and opens it. An empty file path
                // does nothing.
                if (useidString.equals("")) {
                    ToastUtil.showToast(LectureActivity.this, "请先登陆");
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if (hasPermission) {
                        // 判断有无附件
                        String fileUrl = info.getFile();
                        if (fileUrl != null && !fileUrl.equals("")) {
                            String loadUrl = ("http://www.lectures.example" + info.getFile()).trim();
                            String fileName = loadUrl.substring(loadUrl.lastIndexOf("/") + 1);
                            String savePath = FUJIAN_PATH + fileName;
                            file = new File(savePath);
                            if (file.exists()) {
                                String path = CommenUrl.rootpath + "pdf/" + fileName;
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
                    } else {
                        ToastUtils.showShort(getApplicationContext(), warmPrompt);
                    }
                }
                break;
            case R.id.iv_live_pause:
                // Pausing stops all five players and the timer. Resuming restarts npKeynote on id1
                // and the others on their allId slot, so it relies on the list that startPlay's
                // live branch fills, reading index 0 and 1 without a size check.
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
                    if (id1 == null || id1.length() < 1) {
                        id1 = allId.get(0);
                    }
                    // Resume after pause. id1 falls back to allId[0] when unset. The other four
                    // players restart only on ids that differ from the keynote's, so no stream
                    // plays twice. Only the ids that startPlay filled (up to five) are read.
                    npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                    if (!allId.get(1).equals(id1)) {
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + allId.get(1));
                    }
                    if (allId.size() > 2 && !allId.get(2).equals(id1)) {
                        npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + allId.get(2));
                    }
                    if (allId.size() > 3 && !allId.get(3).equals(id1)) {
                        npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + allId.get(3));
                    }
                    if (allId.size() > 4 && !allId.get(4).equals(id1)) {
                        npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid + allId.get(4));
                    }
                }
                break;
            case R.id.iv_live_voice:
                // Muting is applied to all five players at once, and unmuting restores all of
                // them, whatever their playing state.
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
            case R.id.iv_play:
                // Play requires login and loaded details. Lectures with miketype 50 and type 6
                // only show a message dialog; the rest need hasPermission, and ll is shown for
                // lecattr 9 before startPlay runs.
                if (useidString.equals("")) {
                    ToastUtil.showToast(LectureActivity.this, "请先登陆");
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if (info == null) {
                        Toast.makeText(LectureActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        if (info.getMiketype() == 50 && info.getType() == 6) {
                            showDialog("本讲座为微信语音讲座，请关注示例讲堂微信公众号(ID:example_account)，通过公众号菜单进入微信网站收听该讲座直播");
                        } else {
                            if (hasPermission) {
                                if (info.getLecattr() == 9) {
                                    ll.setVisibility(View.VISIBLE);
                                } else {
                                    ll.setVisibility(View.INVISIBLE);
                                }
                                startPlay();
                            } else {
                                ToastUtils.showShort(getApplicationContext(), warmPrompt);
                            }
                        }
                    }
                }
                break;
            case R.id.iv_Full_Screen:
                // During a live lecture the local players and timer are stopped and id1 to id5 are
                // stored through SharedPreUtil under "id1" to "id5" before LectureScreenActivity
                // opens with request code 2; onActivityResult restarts playback on return. In any
                // other state the button only toggles orientation.
                if (lstatus == 22) {
                    isLivePlay = false;
                    npCreator.stopPlay();
                    npKeynote.stopPlay();
                    npFirstnote.stopPlay();
                    npSecodenote.stopPlay();
                    npThirdnote.stopPlay();
                    mLiveTime.stop();
                    ll.setVisibility(View.INVISIBLE);
                    mLivePause.setImageResource(R.drawable.nemediacontroller_pause);

                    SharedPreUtil.put(getApplication(), "id1", id1);
                    SharedPreUtil.put(getApplication(), "id2", id2);
                    SharedPreUtil.put(getApplication(), "id3", id3);
                    SharedPreUtil.put(getApplication(), "id4", id4);
                    SharedPreUtil.put(getApplication(), "id5", id5);
                    Intent intent = new Intent(this, LectureScreenActivity.class);
                    intent.putExtra("lid", lid);
                    startActivityForResult(intent, 2);
                } else {
                    selectScreen();
                }
                break;
            case R.id.tv_lstatus:
                // After login the action depends on ptype. For 10, ystatus 1 shows the reserved
                // label and prompt and 2 reserves through yuYue; for 46, ystatus 2 opens the
                // sign-up dialog and anything else shows the prompt; for 11 the product id is
                // fetched; any other ptype, 12 included, only shows warmPrompt.
                if (useidString.equals("")) {
                    ToastUtil.showToast(LectureActivity.this, "请先登陆");
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    switch (info.getPtype()) {
                        case 10:
                            switch (info.getYstatus()) {
                                case 1:
                                    mStatusTextView.setText("已预约");
                                    ToastUtils.showShort(getApplicationContext(), warmPrompt);
                                    break;
                                case 2:
                                    yuYue();
                                    break;
                            }
                            break;
                        case 46:
                            if (info.getYstatus() == 2) {
                                showStartPlayDialog();
                            } else {
                                ToastUtils.showShort(getApplicationContext(), warmPrompt);
                            }
                            break;
                        case 11:
                            // 获取productId
                            getProductId();
                            break;
                        default:
                            ToastUtils.showShort(getApplicationContext(), warmPrompt);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Check whether the screen is portrait.
     *
     * @param context used to get the configuration
     * @return true if in portrait
     */
    private boolean isScreenOriatationPortrait(Context context) {
        // Reads the current configuration, so selectScreen decides by the real orientation rather
        // than by the Horizontal flag.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Toggles between portrait and landscape. Portrait goes full screen: the fullscreen window
     * flag replaces the force-not-fullscreen one, landscape is requested, mRL fills its parent,
     * and the full-screen button, viewer count and tab bar are hidden. The other branch reverses
     * each step and gives mRL a 240 dp height. mRL's parent must be a LinearLayout, since
     * LinearLayout params are set on it.
     */
    private void selectScreen() {
        this.getWindow().getAttributes();
        if (isScreenOriatationPortrait(this)) {
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Horizontal = true;
            mMediaController.hide();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mRL.setLayoutParams(params);
            iv_Full_Screen.setVisibility(View.GONE);
            mNum.setVisibility(View.GONE);
            // 横竖屏转换的时候 隐藏底部多个fragment图标
            linearLayout01.setVisibility(View.GONE);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Horizontal = false;
            mMediaController.hide();
            mNum.setVisibility(View.VISIBLE);
            iv_Full_Screen.setVisibility(View.VISIBLE);
            linearLayout01.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Unit.dip2px(this, 240));
            mRL.setLayoutParams(params);

        }
    }

    // 下载文件
    private void downloadFile(String url, final String path) {
        // A dialog that cannot be cancelled by back or by touching outside; only its cancel button
        // closes it before the download ends.
        dialogConfirm = new Dialog(LectureActivity.this, R.style.MyDialog);
        dialogConfirm.setContentView(R.layout.dialog_loadfile);
        dialogConfirm.setCancelable(false);
        Button btnDialogCancle = dialogConfirm.findViewById(R.id.btnDialogCancle);
        mProgress = dialogConfirm.findViewById(R.id.circleProgressbar);
        TextView title = dialogConfirm.findViewById(R.id.tvTitle);
        title.setText("正在加载pdf");
        dialogConfirm.setCanceledOnTouchOutside(false);
        mProgress.setProgress(0);
        dialogConfirm.show();
        openWhenLoaded = true;
        btnDialogCancle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogConfirm.dismiss();
                        openWhenLoaded = false;
                    }
                });
        // xUtils writes the response straight to path, the same path tv_down checks for an
        // existing copy.
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path);
        x.http().get(
                requestParams, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Percentage of bytes received, computed in float: 512000 of 2048000 gives
                        // 25. A total of 0 makes the float Infinity or NaN, which the int cast
                        // turns into Integer.MAX_VALUE or 0.
                        mProgress.setProgress((int) ((float) current / total * 100));
                    }

                    @Override
                    public void onSuccess(File result) {
                        // Opens the viewer and closes the dialog only when the user has not
                        // cancelled; after a cancel the file still stays in FUJIAN_PATH, so the
                        // next tv_down click opens it directly.
                        if (openWhenLoaded) {
                            Toast.makeText(LectureActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                            Uri uri = Uri.parse(path);
                            Intent intentpdf = new Intent(LectureActivity.this, MuPDFActivity.class);
                            intentpdf.setAction(Intent.ACTION_VIEW);
                            intentpdf.setData(uri);
                            startActivity(intentpdf);
                            dialogConfirm.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // The exception text is shown as it is, then the dialog closes so the
                        // screen is usable again.
                        Toast.makeText(LectureActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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
     * Circular progress view inside dialogConfirm, set to 0 when the dialog opens and updated by
     * the download's onLoading.
     */
    private CircleProgressView mProgress;

    /**
     * First step of the purchase flow: posts lid and the user id, and on code 1 stores the
     * returned data string as the product id in productInfo and passes it to getProductInfo. Any
     * other code shows the server's message; JSON errors are only printed.
     */
    private void getProductId() {

        RequestParams params = new RequestParams(CommenUrl.getProductId());
        params.addBodyParameter("lid", lid);
        params.addBodyParameter("mid", new DataUtil(this).getUser());
        x.http().post(
                params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            switch (code) {
                                case 1:
                                    productInfo.setIdString(object.getString("data"));
                                    getProductInfo(object.getString("data"));
                                    break;
                                default:
                                    ToastUtils.showShort(getApplicationContext(),
                                            object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showShort(getApplicationContext(), "服务器异常，请稍后再试");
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
     * Filled in two steps, the id by getProductId and the rest by getProductInfo, then passed to
     * VersionStatementActivity under "proInfo".
     */
    ProductInfo productInfo = new ProductInfo();

    /**
     * 热销产品展示详情
     */
    private void getProductInfo(String id) {
        String url = CommenUrl.getHotProduct();
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", id);
        params.addBodyParameter("uid", new DataUtil(this).getUser());
        x.http().post(
                params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("result", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            if (code == 1) {
                                JSONObject mObject = object.getJSONArray("data").getJSONObject(0);
                                productInfo.setEDate(mObject.getInt("edate"));
                                productInfo.setTitleString(mObject.getString("name"));
                                productInfo.setPriceString(mObject.getString("price"));
                                productInfo.setTypeString(mObject.getString("typeName"));
                                productInfo.setPid(mObject.getString("pid"));
                                productInfo.setImageString(mObject.getString("cover"));
                                productInfo.setContent(mObject.getString("description"));
                                if (mObject.getInt("payment") != 1) {
                                    productInfo.setPoint(mObject.getInt("point"));
                                }
                                productInfo.setPaymentType(mObject.getInt("payment"));
                                List<LectureInfo> infos = new ArrayList<LectureInfo>();
                                if (mObject.has("lectureList")) {
                                    JSONArray array = mObject.getJSONArray("lectureList");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject arrayList = array.getJSONObject(i);
                                        if (!arrayList.has("isLecture")) {
                                            Gson gson = new Gson();
                                            LectureInfo info = gson.fromJson(
                                                    arrayList.toString(), LectureInfo.class);
                                            Log.i("object", arrayList.toString());
                                            infos.add(info);
                                        } else {
                                            return;
                                        }
                                    }
                                    // Channel ids, hand lid and channel name come from the first
                                    // lecture of the list.
                                    productInfo.setCid(infos.get(0).getCid());
                                    productInfo.setChid(infos.get(0).getChid() + "");
                                    productInfo.setHandLid(infos.get(0).getIdString() + "");
                                    Bundle bundle = new Bundle();
                                    String sLid = "";
                                    String sLidNext = "";
                                    // The first four lecture lids go into sLid and the rest into
                                    // sLidNext, both comma-joined. Six lectures L1 to L6 give
                                    // "L1,L2,L3,L4" and "L5,L6"; four or fewer give all of them in
                                    // sLid and an empty sLidNext.
                                    if (infos.size() > 4) {
                                        for (int i = 0; i < 4; i++) {
                                            sLid = sLid + infos.get(i).getLid();
                                            if (i != 3) {
                                                sLid = sLid + ",";
                                            }
                                        }
                                        for (int i = 4; i < infos.size(); i++) {
                                            sLidNext = sLidNext + infos.get(i).getLid();
                                            if (i != infos.size() - 1) {
                                                sLidNext = sLidNext + ",";
                                            }
                                        }
                                    } else {
                                        for (int i = 0; i < infos.size(); i++) {
                                            if (i == infos.size() - 1) {
                                                sLid = sLid + infos.get(i).getLid();
                                            } else {
                                                sLid = sLid + infos.get(i).getLid();
                                                sLid = sLid + ",";
                                            }
                                        }
                                    }
                                    productInfo.setChannelString(infos.get(0).getcName());
                                    productInfo.setLid(sLid);
                                    productInfo.setLidNext(sLidNext);
                                    bundle.putSerializable("proInfo", productInfo);
                                    startActivity(new Intent(getApplicationContext(),
                                            VersionStatementActivity.class).putExtras(bundle));
                                }
                            } else {
                                ToastUtils.showShort(getApplicationContext(),
                                        object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showShort(getApplicationContext(),
                                "服务器连接失败，请检查网络");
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
     * 获取播放数量
     */
    public void getCountZhiBo() {
        // Posts lid and, on code 1, writes the returned "count" followed by "人" into mNum.
        // Failures are silent, since runnableTime asks again every TIME milliseconds.
        RequestParams params = new RequestParams(CommenUrl.getLectureZb());
        params.addBodyParameter("lid", lid);
        x.http().post(
                params, new Callback.CommonCallback<String>() {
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
                        // CommonResponseBean supplies the code while a separate JSONObject reads
                        // "count" from the same reply.
                        CommonResponseBean commonResponseBean = new CommonResponseBean().getcommenHit(result);
                        try {
                            JSONObject mObject = new JSONObject(result);
                            if (commonResponseBean.getCode() == 1) {
                                mNum.setText(mObject.getString("count") + "人");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 预约
     */
    public void yuYue() {
        loadding.show("正在预约...");
        RequestParams params = new RequestParams(CommenUrl.setLectureYy());
        params.addBodyParameter("mid", new DataUtil(this).getUser());
        params.addBodyParameter("lid", id);

        x.http().post(
                params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.e("result", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                ToastUtils.showShort(getApplicationContext(), "预约成功!");
                                info.setYstatus(1);
                                // The follow-up uses the Intent's lid, while the reservation
                                // itself sent id.
                                RequestParams paramsGet = new RequestParams(CommenUrl.getLectureYy());
                                paramsGet.addBodyParameter("mid", new DataUtil(LectureActivity.this).getUser());
                                paramsGet.addBodyParameter("lid", lid);

                                x.http().post(
                                        paramsGet, new Callback.CommonCallback<String>() {

                                            @Override
                                            public void onSuccess(String result) {
                                                try {

                                                    JSONObject jsonObject = new JSONObject(result);
                                                    int code = jsonObject.getInt("code");
                                                    if (code == 1) {
                                                        int count = jsonObject.getInt("count");
                                                        mNum.setText(count + "人");
                                                        if (LectureActivity.this.info.getPtype() == 10) {
                                                            info.setYstatus(1);
                                                            warmPrompt = "您已经预约过该讲座，请勿重复预约！";
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                loadding.close();

                                            }

                                            @Override
                                            public void onCancelled(CancelledException cex) {
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {
                                                loadding.close();
                                                Toast.makeText(LectureActivity.this, "提交数据失败，请检查网络后重试",
                                                        Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onFinished() {

                                            }
                                        });

                            } else {
                                ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // This close runs as soon as the follow-up request has been queued, not
                        // when it returns; the inner callbacks close the dialog again.
                        loadding.close();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        loadding.close();
                        Toast.makeText(LectureActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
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
     * 获取讲座详情
     */
    private void getData() {
        loadding.show("正在获取数据...");
        RequestParams params = new RequestParams(CommenUrl.getLectureDetil());

        DataUtil dataStoreUtil = new DataUtil(LectureActivity.this);
        String userId = dataStoreUtil.getUser();
        // When no user is stored, a fixed uid of 66 is sent instead of the empty string.
        if (userId.equals("")) {
            params.addBodyParameter("uid", "66");
        } else {
            params.addBodyParameter("uid", new DataUtil(this).getUser());
        }
        params.addBodyParameter("lid", lid);
        x.http().post(
                params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        loadding.close();
                        Toast.makeText(LectureActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                Gson gson = new Gson();
                                info = gson.fromJson(object.toString(), LectureInfo.class);
                                // Only the presence of these keys is checked; a key with any
                                // value, false or 0 included, sets the flag to 1.
                                if (jsonObject.getJSONObject("data").has("tIsSubscribe")) {
                                    info.settIsSubscribe(1);
                                }
                                if (jsonObject.getJSONObject("data").has("cIsSubscribe")) {
                                    info.setcIsSubscribe(1);
                                }

                                //加入权限判断
                                try {
                                    // Permission rules: ptype 10 always allows playing; 11 and 12
                                    // allow it unless isAuthority is 44, in which case the
                                    // server's message becomes the prompt; 46 depends on ystatus,
                                    // where 1 follows the 11/12 rule and 2 or 3 refuse with a
                                    // fixed prompt. Any other ptype or ystatus leaves
                                    // hasPermission as it was, false on the first load.
                                    switch (info.getPtype()) {
                                        case 10://预约
                                            hasPermission = true;
                                            if (info.getYstatus() == 1) {
                                                warmPrompt = "您已经预约过该讲座，请勿重复预约！";
                                            }
                                            break;
                                        case 11://收费
                                            if (info.getIsAuthority() == 44) {//没权限
                                                hasPermission = false;
                                                warmPrompt = jsonObject.getString("message");
                                            } else {
                                                hasPermission = true;
                                                warmPrompt = "您已获得该讲座观看权限，无需再次购买！";
                                            }
                                            break;
                                        case 12://加密
                                            if (info.getIsAuthority() == 44) {//没权限
                                                hasPermission = false;
                                                warmPrompt = jsonObject.getString("message");
                                            } else {
                                                hasPermission = true;
                                                warmPrompt = "您已获得该讲座观看权限，无需再次申请观看！";
                                            }
                                            break;
                                        case 46://活动
                                            switch (info.getYstatus()) {
                                                case 1://已通过
                                                    if (info.getIsAuthority() == 44) {//没权限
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
                                                case 3://已提交
                                                    hasPermission = false;
                                                    warmPrompt = "您的报名信息已提交讲座管理员审核,请耐心等待";
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {

                                }
                                // canDisplay and setData run even if the permission block threw,
                                // because that exception is swallowed.
                                canDisplay = true;
                                setData();
                            } else {
                                ToastUtils.showShort(getApplicationContext(), "数据获取失败，请稍后再试!");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs for every reply that reaches onSuccess, so the selected tab is
                        // shown even when loading failed.
                        setTabSelection(position);
                        loadding.close();
                    }
                });

    }

    /**
     * Copies the fields the rest of the class reads from info, computes the elapsed time, picks
     * the status button by ptype, starts count polling for live lectures, hides the handout button
     * for non-PDF files and loads the background image. It must run after getData has replaced
     * info and before any startPlay call.
     */
    private void setData() {
        id = info.getIdString() + "";
        lstatus = info.getLstatus();
        lIsSubscribe = info.getlIsSubscribe();
        mid = info.getMid() + "";
        soundPath = "http://www.lectures.example" + info.getPath();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date d1;
        try {
            // stime is completed with ":00" to match the pattern, and now is formatted and
            // re-parsed to drop milliseconds. A start of 19:00 with now at 19:05:30 on the same
            // day gives 330 seconds; a future start gives a negative value, clamped to 0, and a
            // parse failure leaves the previous value.
            d1 = df.parse(info.getStime() + ":00");
            Date d2 = df.parse(formatter.format(new Date(System.currentTimeMillis())));
            lectureLastTime = (d2.getTime() - d1.getTime()) / 1000;
            if (lectureLastTime <= 0) {
                lectureLastTime = 0;
            }
        } catch (Exception e) {
        }

        //判断收费方式,显示状态按钮
        switch (info.getPtype()) {
            // Reservation lectures show the button only before the start: "已预约" when ystatus is 1,
            // otherwise "预约"; the button is hidden once live. The other ptype cases show it only
            // while hasPermission is false.
            case 10://预约,才要显示预约按钮
                if (lstatus == 21) {
                    mStatusTextView.setVisibility(View.VISIBLE);
                    mStatusTextView.setText(info.getYstatus() == 1 ? "已预约" : "预约");
                }
                if (lstatus == 22) {
                    mStatusTextView.setVisibility(View.GONE);
                }
                break;
            case 11:
                // 本身有权限的收费就不要显示这个状态按钮
                if (!hasPermission) {
                    mStatusTextView.setVisibility(View.VISIBLE);
                    mStatusTextView.setText("购买");
                }
                break;
            case 12://加密,要显示申请收听
                if (!hasPermission) {
                    if (lstatus == 21 || lstatus == 22) {
                        mStatusTextView.setVisibility(View.VISIBLE);
                        mStatusTextView.setText("申请收听");
                    }
                }
                break;
            case 46://活动,要显示报名申请
                if (!hasPermission) {
                    if (lstatus == 21 || lstatus == 22) {
                        mStatusTextView.setVisibility(View.VISIBLE);
                        mStatusTextView.setText("报名");
                    }
                }
                break;
            default:
                break;
        }

		//判断直播状态,显示观看人数
        if (lstatus == 22) {
            if (TextUtils.isEmpty(info.getTid())) {
                hasSpeaker = false;
            } else {
                hasSpeaker = true;
            }
            mNum.setText(info.getCount() + "人");
            handlerTime.postDelayed(runnableTime, TIME);
            mRL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lstatus == 22 && isDisplay) {
                        if (mLiveControl.getVisibility() == View.VISIBLE) {
                            mLiveControl.setVisibility(View.GONE);
                            rl_button.setVisibility(View.VISIBLE);
                        } else {
                            mLiveControl.setVisibility(View.VISIBLE);
                            rl_button.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (lstatus == 23) {
            mNum.setVisibility(View.GONE);
        } else {
            mNum.setText(info.getCount() + "人");
        }

        String fileUrl = info.getFile();
        // The handout button stays only when the file path ends in "pdf" in any letter case:
        // "a.PDF" keeps it, "a.doc" or an empty path hides it.
        if (TextUtils.isEmpty(fileUrl) || !fileUrl.substring(fileUrl.length() - 3, fileUrl.length()).toLowerCase().equals("pdf")) {
            mHandout.setVisibility(View.GONE);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.play_bg).
                showImageForEmptyUri(R.drawable.play_bg).
                showImageOnFail(R.drawable.play_bg).cacheInMemory(true)
                .cacheOnDisc(true).build();
        // The same placeholder is shown while loading, for an empty path and on failure; the image
        // is cached in memory and on disk.
        ImageLoader.getInstance().displayImage("http://www.lectures.example" + info.getBgImg(), mImageViewBG, options);
    }

    /**
     * Runs on the main thread's looper, since it is created with the activity; onDestroy removes
     * its callbacks only for live lectures, the only state in which setData starts the polling.
     */
    Handler handlerTime = new Handler();
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            try {
                // The repost comes before the request, so the polling continues even if
                // getCountZhiBo throws.
                handlerTime.postDelayed(this, TIME);
                getCountZhiBo();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    };

    /**
     * Acts on lstatus set by setData. 22 and 24 start playback and record a history and live
     * entry; 21 and 23 only show a toast, and any other code does nothing.
     */
    private void startPlay() {
        switch (lstatus) {
            case 21:
                ToastUtils.showShort(getApplicationContext(), "直播尚未开始，请耐心等待");
                break;
            case 22:
                if (info.getLecattr() == 9) {
                    iv_Full_Screen.setVisibility(View.VISIBLE);
                } else {
                    iv_Full_Screen.setVisibility(View.GONE);
                }
                // allId is rebuilt on each press: creator, keynote, then the admin entries. An
                // admin value "a,b" gives four ids, so npKeynote plays the first, npCreator the
                // second unless it equals the first, npFirstnote "a", npSecodenote "b", and
                // npThirdnote stays idle. Empty ids are skipped.
                urlCreator = info.getMUid();
                urlKeynote = info.getTid();
                urlnote = info.getAdmin().split(",");
                allId.clear();
                allId.add(urlCreator);
                allId.add(urlKeynote);
                for (String temp : urlnote) {
                    allId.add(temp);
                }

                // Setting the base lectureLastTime seconds in the past makes the chronometer show
                // time since the scheduled start.
                mLiveTime.setBase(SystemClock.elapsedRealtime() - lectureLastTime * 1000);
                mLiveTime.start();

                if (allId.size() > 0 && !allId.get(0).equals("")) {
                    id1 = allId.get(0);
                    npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
                }
                if (allId.size() > 1 && !allId.get(1).equals("")) {
                    id2 = allId.get(1);
                    if (!id2.equals(id1))
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + id2);
                }
                if (allId.size() > 2 && !allId.get(2).equals("")) {
                    id3 = allId.get(2);
                    npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + id3);
                }
                if (allId.size() > 3 && !allId.get(3).equals("")) {
                    id4 = allId.get(3);
                    npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + id4);
                }
                if (allId.size() > 4 && !allId.get(4).equals("")) {
                    id5 = allId.get(4);
                    npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid + id5);
                }
                mLiveControl.setVisibility(View.VISIBLE);
                rl_button.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.GONE);
                // 添加历史
                addHistory();
                addLive();
                isDisplay = true;
                break;
            case 23:
                ToastUtils.showShort(getApplicationContext(), "直播已经结束");
                break;
            // Recorded playback: for lecattr 9 the background image is hidden so the video shows;
            // otherwise the image stays over the audio.
            case 24:
                if (info.getLecattr() == 9) {
                    iv_Full_Screen.setVisibility(View.VISIBLE);
                    mImageViewBG.setVisibility(View.GONE);
                } else {
                    mImageViewBG.setVisibility(View.VISIBLE);
                    iv_Full_Screen.setVisibility(View.GONE);
                }
                if (soundPath == null || soundPath.equals("")) {
                    if (info != null && info.getLecattr() == 9) {
                        ToastUtils.showShort(getApplicationContext(), "未找到录播视频");
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "未找到录播音频");
                    }
                } else {
                    mVideoView.setVideoPath(soundPath);
                    mVideoView.start();
                    mPlayButton.setVisibility(View.GONE);
                    mMediaController.show();
                    // 添加历史
                    addHistory();
                    addLive();
                    isDisplay = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Generic message dialog shown for lectures that cannot be played here; OK and cancel both
     * only dismiss it.
     */
    private void showDialog(String str) {
        dialogPlay = new AlertDialog.Builder(this).create();
        dialogPlay.show();
        View view = View.inflate(this, R.layout.view_dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_content);
        tvTitle.setText(str);
        Button ok = view.findViewById(R.id.bt_ok);
        ok.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPlay.dismiss();
                    }
                });

        Button cancel = view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPlay.dismiss();
                    }
                });
        dialogPlay.addContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sends the lecture's id and the user id to the live endpoint when playback starts; the reply
     * only closes the loading dialog, and a failure shows a network toast.
     */
    private void addLive() {
        RequestParams params = new RequestParams(CommenUrl.addLive());
        params.addBodyParameter("lid", id);
        params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
        x.http().get(
                params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showShort(getApplicationContext(), "网络连接失败，请检查网络");
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        loadding.close();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 添加历史
     */
    private void addHistory() {
        RequestParams params = new RequestParams(CommenUrl.addHistory());
        params.addBodyParameter("lid", id);
        params.addBodyParameter("mid", new DataUtil(getApplicationContext()).getUser());
        x.http().get(
                params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showShort(getApplicationContext(), "网络连接失败，请检查网络");
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        loadding.close();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Receives the LivePlayer events forwarded in onCreate, with the event code in what and the
     * event text under "msg".
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StringBuffer sb = new StringBuffer();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
            String sRecTime = sDateFormat.format(new Date());
            sb.append(sRecTime);
            sb.append(" - ");
            sb.append(msg.getData().getString("msg"));
            sb.append("\r\n");
            switch (msg.what) {
                case 1104:
                    msg.getData().getString("msg").split("x");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the overlay buttons while the media controller is visible; mOnHiddenListener brings
     * them back when it hides.
     */
    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        public void onShown() {
            mVideoView.invalidate();
            rl_button.setVisibility(View.GONE);
        }
    };

    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        public void onHidden() {
            rl_button.setVisibility(View.VISIBLE);
        }
    };

    /**
     * id1 is the stream npKeynote plays, set by startPlay and moved by status(); id2 to id5 are
     * the ids startPlay gave the other players, saved for the full-screen screen.
     */
    private String id1;
    private String id2;
    private String id3;
    private String id4;
    private String id5;
    private String id6;

    /**
     * Applies the show/hide codes from onEventCallback and status() on the main looper it was
     * created on. Codes 1 to 5 show a surface only for lecattr 9 lectures, while 11 to 15 hide it
     * in every case; 11 also brings back the background image and hides ll2.
     */
    Handler surfaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (info.getLecattr() == 9) {
                        mImageViewBG.setVisibility(View.GONE);
                        ll2.setVisibility(View.VISIBLE);
                        mVideoView3.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (info.getLecattr() == 9) {
                        ll.setVisibility(View.VISIBLE);
                        ll1.setVisibility(View.VISIBLE);
                        mVideoView1.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (info.getLecattr() == 9) {
                        ll.setVisibility(View.VISIBLE);
                        ll1.setVisibility(View.VISIBLE);
                        mVideoView4.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    if (info.getLecattr() == 9) {
                        ll.setVisibility(View.VISIBLE);
                        ll1.setVisibility(View.VISIBLE);
                        mVideoView2.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    if (info.getLecattr() == 9) {
                        ll.setVisibility(View.VISIBLE);
                        ll1.setVisibility(View.VISIBLE);
                        mVideoView5.setVisibility(View.VISIBLE);
                    }
                    break;
                case 11:
                    mImageViewBG.setVisibility(View.VISIBLE);
                    ll2.setVisibility(View.GONE);
                    mVideoView3.setVisibility(View.INVISIBLE);
                    break;
                case 12:
                    mVideoView1.setVisibility(View.INVISIBLE);
                    break;
                case 13:
                    mVideoView4.setVisibility(View.INVISIBLE);
                    break;
                case 14:
                    mVideoView2.setVisibility(View.INVISIBLE);
                    break;
                case 15:
                    mVideoView5.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 2 is the return from the full-screen live screen and is handled whatever the
        // result code. The local players were all stopped before that screen opened, so they are
        // restarted here the same way as after a pause, if play had filled allId before.
        if (requestCode == 2) {
            // Restores the playing state and timer on return from the full-screen screen, whatever
            // result it returned.
            mLiveTime.start();
            isLivePlay = true;
            mLivePause.setImageResource(R.drawable.nemediacontroller_play);
        }
        if (requestCode == 2 && !allId.isEmpty()) {
            if (id1 == null || id1.length() < 1) {
                id1 = allId.get(0);
            }
            npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + id1);
            if (!allId.get(1).equals(id1)) {
                npCreator.startPlay(CommenUrl.getReceiveStream() + lid + allId.get(1));
            }
            if (allId.size() > 2 && !allId.get(2).equals(id1)) {
                npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + allId.get(2));
            }
            if (allId.size() > 3 && !allId.get(3).equals(id1)) {
                npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + allId.get(3));
            }
            if (allId.size() > 4 && !allId.get(4).equals(id1)) {
                npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid + allId.get(4));
            }
        }
        // The sign-up form returned OK: the reservation state is fetched again, and while the
        // lecture has not started it is marked as submitted (ystatus 3) with the matching prompt.
        // Other codes show the server's message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMPROVE_INFO:
                    RequestParams paramsGet = new RequestParams(CommenUrl.getLectureYy());
                    paramsGet.addBodyParameter("mid", new DataUtil(LectureActivity.this).getUser());
                    paramsGet.addBodyParameter("lid", lid);
                    x.http().post(
                            paramsGet, new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    Log.e("result", result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code = jsonObject.getInt("code");
                                        if (code == 1) {
                                            if (info.getLstatus() == 21) {
                                                int count = jsonObject.getInt("count");
                                                info.setYstatus(3);
                                                warmPrompt = "您的报名信息已提交讲座管理员审核,请耐心等待";
                                                ToastUtils.showShort(getApplicationContext(), warmPrompt);
                                            }
                                        } else {
                                            ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    loadding.close();
                                    Toast.makeText(LectureActivity.this, "提交数据失败，请检查网络后重试",
                                            Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFinished() {
                                }
                            });
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // From now on onRestart and onResume restart the recorded view if it stopped; the flag is
        // never cleared.
        pauseInBackgroud = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Polling is only started for live lectures in setData, so only then are its callbacks
        // removed.
        if (info.getLstatus() == 22)
            handlerTime.removeCallbacksAndMessages(null);
        try {
            // Every downloaded handout in the folder is removed when the screen closes; failures
            // are ignored.
            FileType.deleteFile(new File(FUJIAN_PATH));
        } catch (Exception e) {
        }
        // Each player is stopped before it is de-initialised, then the video view's resources are
        // released.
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
        mVideoView.release_resource();
        // Clears everything stored through SharedPreUtil, including the id1 to id5 values saved
        // for full screen.
        SharedPreUtil.clear(getApplication());
        // Stops the home-key listener started in onCreate.
        mHomeKeyObserver.stopListen();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        if (pauseInBackgroud) {
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            }
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        if (pauseInBackgroud) {
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait through selectScreen; in portrait it
        // finishes the screen.
        if (Horizontal) {
            selectScreen();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here without calling super and returns false; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Horizontal) {
                selectScreen();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
