/*
 * Runs one lecture's live room. It fetches the lecture's details by the lid extra, works out
 * whether the current user has admin rights and which stream suffix is theirs, then publishes that
 * user's camera and microphone and plays the other participants' streams. The first server fetch
 * fills shared fields (info, the creator, keynote and admin ids, powerLevel), and the play,
 * publish and playback steps read them. Publisher events arrive as numeric codes posted to
 * handler, and the publish-success code is what sets isStarting, starts the chronometer and starts
 * the remote players. While the lecture is live a handler loop refreshes the audience count every
 * 20 seconds, and a handout PDF can be downloaded into a local folder and opened in a viewer
 * screen.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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

import cn.nodemedia.LivePublisher;
import cn.nodemedia.LivePublisherDelegate;
import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.untils.ToastUtils;
import com.priralix.wt.widget.CircleProgressView;
import com.netease.neliveplayerdemo.NEVideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.ChangePlayStatus;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.FileType;
import com.zenvoria.bjdkj.weight.Loadding;
import com.umeng.socialize.Config;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the publisher's delegate, which receives event codes, and as the delegate of each of
 * the five players. It is also the click listener for every control wired in onCreate, so all taps
 * pass through onClick.
 */
public class LiveScreenActivity extends Activity implements LivePublisherDelegate, NodePlayerDelegate, View.OnClickListener {

    //视频参数
    private boolean isStarting = false;
    /**
     * True while the outgoing picture is turned off. Each close-picture press flips this flag and
     * the publisher's camera setting together, so the two always change in one step.
     */
    boolean isClose = false;
    /**
     * Microphone state last sent to the publisher. It starts true, so the first mute press turns
     * the microphone off.
     */
    boolean isMicOn = true;


    //视频发布地址
    private String urlCreator;
    /**
     * urlCreatorUid and urlKeynoteUid are stream suffixes appended after the lecture id to form a
     * participant's stream address. urlCreator and urlKeynote are the ids compared with the
     * current user to decide who publishes where.
     */
    private String urlCreatorUid;
    private String urlKeynote;
    private String urlKeynoteUid;
    /**
     * Parallel lists split from comma-separated server strings. urlnote[i] is a stream suffix and
     * urlnoteId[i] the user id of the same admin, and every use below reads both by the same
     * index.
     */
    private String[] urlnote;
    private String[] urlnoteId;


    private ImageView iv_back;
    private ImageView iv_camera;
    private ImageView iv_bg;
    private ImageView ivMic;
    private TextView mNum;
    private TextView mHandout;
    /**
     * Shows elapsed publish time. It is rebased to the current elapsed-realtime value when
     * publishing succeeds, and stopped and hidden when it ends.
     */
    Chronometer mTime;
    private RelativeLayout mMic;
    private RelativeLayout mParse;
    private RelativeLayout mClose;
    private RelativeLayout mEnd;
    private GLSurfaceView glsv;
    private LinearLayout sv;
    /**
     * Remote views in fixed slots: 1 for the creator, 2 for the keynote, 3 to 5 for the first
     * three admins. Each is bound to its player in initNP and is made visible by the
     * publish-success handler.
     */
    public NEVideoView mVideoView1;
    public NEVideoView mVideoView2;
    public NEVideoView mVideoView3;
    public NEVideoView mVideoView4;
    public NEVideoView mVideoView5;
    private ImageView mPlayButton;
    private RelativeLayout ll;
    TextView tvMic, tvClose;

    /**
     * One player per remote slot, created in initNP and stopped and deinitialised in onDestroy.
     */
    private NodePlayer npCreator;
    private NodePlayer npKeynote;
    private NodePlayer npFirstnote;
    private NodePlayer npSecodenote;
    private NodePlayer npThirdnote;

    /**
     * True when the lecture has a keynote id. When false, urlKeynote and urlKeynoteUid stay null,
     * so each use of them is either guarded by this flag or reached only after checkLectureStatus
     * has tested it.
     */
    private boolean hasSpeakerId = false;
    /**
     * 1 means admin rights, given to the creator or to one of the first three listed admins.
     * setData only ever sets it to 1, and nothing in this class lowers it back to 0.
     */
    private int powerLevel = 0;

    /**
     * lid comes from the launching intent and keys every lecture request and every stream address
     * built here.
     */
    String lid, id,mid;
    /**
     * Lecture details from the server. It is null until the first fetch succeeds, and each
     * checkLectureStatus response replaces it.
     */
    LectureInfo info;
    Loadding loadding;
    // 身份标示
    private String userId;
    /**
     * Starts at 20, so the play button refuses until setData copies the server's check value. Only
     * 19 lets a start go ahead.
     */
    int cIsCheck = 20;
    int lIsSubscribe = 0;
    /**
     * Status from the first fetch. checkLectureStatus labels 21 as ready, 22 as live, 23 as ended
     * and 24 as replay.
     */
    int lstatus = 0;
    long dtime = 0;
    boolean handlerStatus = true;
    /**
     * Handout download folder. The handout button reuses files already cached here, and onDestroy
     * hands the folder to FileType.deleteFile.
     */
    private String FUJIAN_PATH = CommenUrl.rootpath+"pdf/";
    /**
     * Refresh period for the audience count: 20 * 1000 = 20000 ms.
     */
    private int TIME = 20 * 1000;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.addActivity(this);
        // 软键盘弹出时平移界面
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 保持屏保常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Read before initData, because getData posts this id and setData compares it with the
        // creator and admin ids.
        userId = new DataUtil(getApplicationContext()).getUser();

        x.view().inject(this);
        setContentView(R.layout.activity_live_screen);
        sv = findViewById(R.id.sv);
        mNum = findViewById(R.id.tv_num);
        mHandout = findViewById(R.id.tv_down);
        tvMic = findViewById(R.id.tv_mic);
        tvClose = findViewById(R.id.tv_close);
        mTime = findViewById(R.id.tv_time);
        ll = findViewById(R.id.ll);
        mMic = findViewById(R.id.rl_mic);
        mParse = findViewById(R.id.rl_parse);
        mClose = findViewById(R.id.rl_close);
        mEnd = findViewById(R.id.rl_end);
        glsv = findViewById(R.id.camera_preview);
        mVideoView1 = findViewById(R.id.video1);
        mVideoView2 = findViewById(R.id.video2);
        mVideoView3 = findViewById(R.id.video3);
        mVideoView4 = findViewById(R.id.video4);
        mVideoView5 = findViewById(R.id.video5);
        iv_camera = findViewById(R.id.iv_camera);
        iv_back = findViewById(R.id.iv_back);
        iv_bg = findViewById(R.id.iv_bg);
        mPlayButton = findViewById(R.id.iv_play);

        //监听
        mMic.setOnClickListener(this);
        mHandout.setOnClickListener(this);
        mParse.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mEnd.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);

        // initView and initNP do not read info, so they can run before the fetch started by
        // initData answers. The players they create stay idle until the publish-success code
        // arrives.
        initData();
        initView();
        initNP();
    }


    /**
     * While publishing, the back key asks for confirmation through the exit prompt. Otherwise it
     * closes the screen. Either way the key is taken here, so the default back handling does not
     * close the screen past the prompt.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isStarting) {
                showCloseDialog(2);
            } else {
                finish();
            }
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches by view id. The controls that change a running broadcast (mute, close picture, go
     * off stage, end, leave) act only while isStarting is true, so taps made before publishing
     * succeeds do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_down:
                // The handout path is read from info, so this case expects the first fetch to have
                // filled it.
                String fileUrl = info.getFile();
                Log.e("pdf_url",fileUrl);
                // A missing or empty path means the lecture has no handout. A toast says so and
                // nothing is downloaded.
                if(fileUrl == null || fileUrl.equals("")){
                    Toast.makeText(this,"该讲座无讲义",Toast.LENGTH_LONG).show();
                    return;
                }
                Log.i("pdf_url","http://www.lecture-site.example"+info.getFile());
                // The full address is the fixed site prefix plus the relative path, trimmed. The
                // file name is everything after the last slash: a path ending in /doc/notes.pdf
                // gives notes.pdf, saved as FUJIAN_PATH + notes.pdf.
                String loadUrl = ("http://www.lecture-site.example"+info.getFile()).trim();
                String fileName = loadUrl.substring(loadUrl.lastIndexOf("/")+1);
                String savePath = FUJIAN_PATH + fileName;
                file = new File(savePath);
                // A file already in the handout folder opens straight in the PDF viewer screen,
                // with its path as the intent data, and no download is made.
                if(file.exists()){
                    String path = CommenUrl.rootpath+"pdf/"+fileName;
                    Uri uri = Uri.parse(path);
                    Intent intentpdf = new Intent(getApplicationContext(),MuPDFActivity.class);
                    intentpdf.setAction(Intent.ACTION_VIEW);
                    intentpdf.setData(uri);
                    startActivity(intentpdf);
                    return;
                }
                // Otherwise the file is downloaded first, and downloadFile opens the viewer itself
                // once the file is saved.
                downloadFile(loadUrl,savePath);

                break;
            case R.id.rl_parse://下麦
                if (isStarting) {
                    // Mode 0 asks for confirmation, then stops publishing and closes this screen.
                    showCloseDialog(0);
                }

                break;
            case R.id.rl_close:
                // Toggles the outgoing camera. The codes 9098 and 9097 are sent from here, not by
                // the publisher, and make the handler show a toast and change a background.
                if (isStarting) {
                    if (isClose) {
                        isClose = false;
                        tvClose.setText("关闭画面");
                        LivePublisher.setCamEnable(true);
                        handler.sendEmptyMessage(9098);
                    } else {
                        isClose = true;
                        tvClose.setText("开启画面");
                        LivePublisher.setCamEnable(false);
                        handler.sendEmptyMessage(9097);
                    }
                }
                break;
            case R.id.rl_end:
                if (isStarting) {
                    // Only admins (powerLevel 1) may end the lecture for everyone. Mode 1 also
                    // reports status 23 to the server.
                    if (powerLevel == 1) {
                        showCloseDialog(1);
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "非管理人员无法关闭直播，请下麦");
                    }
                }
                break;

            case R.id.rl_mic:
                if (isStarting) {
                    // The flag is flipped first and then applied, so the label and the 3101/3100
                    // code sent to the handler both match the new state.
                    isMicOn = !isMicOn;
                    LivePublisher.setMicEnable(isMicOn);
                    if (isMicOn) {
                        tvMic.setText("静音");
                        handler.sendEmptyMessage(3101);
                    } else {
                        tvMic.setText("取消静音");
                        handler.sendEmptyMessage(3100);
                    }
                }
                break;
            case R.id.iv_camera:
                LivePublisher.switchCamera();
                LivePublisher.setFlashEnable(false);
                break;
            case R.id.iv_play://开始按钮

                // 19 is the only check value that allows a start. The default 20 also blocks taps
                // made before the first fetch answers.
                if (cIsCheck != 19) {
                    ToastUtils.showShort(getApplicationContext(), "已经审核的讲座才可以直播！");
                    return;
                }
                // Re-fetches the lecture instead of using the cached status, so the decision to
                // start is based on the server's current state.
                checkLectureStatus();
                break;
            case R.id.iv_back://返回按钮
                // Same as the back key: ask for confirmation while publishing, otherwise leave.
                if (isStarting) {
                    showCloseDialog(2);
                } else {
                    finish();
                }
                break;

        }
    }

    /**
     * Last handout file looked up by the handout button.
     */
    File file;

    /**
     * 初始化播放器
     */
    private void initNP() {
        // Each player reports to the player callback below, which only logs. Each draws into its
        // own view: creator into video1, keynote into video2, admins into video3 to video5.
        int bufferTime = 500;
        int maxBufferTime = 1000;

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

        // The buffer value 500 and the maximum 1000 are the same for all five players.
        npCreator.setBufferTime(bufferTime);
        npKeynote.setBufferTime(bufferTime);
        npFirstnote.setBufferTime(bufferTime);
        npSecodenote.setBufferTime(bufferTime);
        npThirdnote.setBufferTime(bufferTime);

        npCreator.setMaxBufferTime(maxBufferTime);
        npKeynote.setMaxBufferTime(maxBufferTime);
        npFirstnote.setMaxBufferTime(maxBufferTime);
        npSecodenote.setMaxBufferTime(maxBufferTime);
        npThirdnote.setMaxBufferTime(maxBufferTime);
    }

    /**
     * Sets up the local publisher and its preview. Init comes first, then the delegate so event
     * codes reach onEventCallback, then the audio and video settings, denoise on and skin
     * smoothing 0. The preview on the camera surface starts last. Publishing itself begins later,
     * from start or showStartPlayDialog.
     */
    private void initView() {


        // Reset so the broadcast controls stay inactive until the publisher reports success.
        isStarting = false;
        LivePublisher.init(this);
        LivePublisher.setDelegate(this);
        LivePublisher.setAudioParam(32000, 0);
        LivePublisher.setVideoParam(640, 360, 15, 500000, 1);
        LivePublisher.setDenoiseEnable(true);
        LivePublisher.setSmoothSkinLevel(0);
        LivePublisher.startPreview(glsv, 1, true);

        // Runs checkLectureStatus once, 3 s after the publisher is set up, on the Timer's own
        // background thread. This path skips the cIsCheck test that the play button applies. So a
        // lecture already live (22) resumes publishing on its own, and status 21 starts it when
        // the user has admin rights. It runs only once the first fetch has filled the fields the
        // check relies on (else the play button starts it), and not after the screen has gone.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (info != null && !isDestroyed()) {
                    checkLectureStatus();
                }
            }
        };

        // The task is scheduled once, 3000 ms ahead, and never repeats. Nothing here cancels it,
        // so the isDestroyed test inside the task is what keeps it from acting after the screen
        // has closed.
        Timer timer = new Timer();
        timer.schedule(task, 3000);//延时时间


    }

    /**
     * Publisher events are not handled here. Each code is posted as msg.what to handler, which
     * makes every UI change on its own thread, and codes with no case there are ignored.
     */
    @Override
    public void onEventCallback(int event, String msg) {
        handler.sendEmptyMessage(event);
    }

    @Override
    public void onEventCallback(NodePlayer nodePlayer, int event, String msg) {
        // Player events are only logged. The switch has no cases, so no code leads to any action.
        Log.i("NodeMediaClient", "onEventCallback:" + event + " msg:" + msg);
        switch (event) {

        }
    }

    /**
     * With a missing or empty lid no fetch is made. info then stays null and cIsCheck stays 20,
     * which keeps the play button refusing.
     */
    private void initData() {
        loadding = new Loadding(this);
        lid = getIntent().getStringExtra("lid");
        if (lid != null && !lid.equals("")) {
            getData();
        }
    }

    private void getData() {
        // The loading dialog stays up until onSuccess or onError closes it.
        loadding.show("正在获取数据...");
        RequestParams params = new RequestParams(CommenUrl.getLectureDetil());
        params.addBodyParameter("uid", userId);
        params.addBodyParameter("lid", lid);
        // Kept so that onDestroy can cancel this request if it is still running.
        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 1 counts as success: data is then mapped to LectureInfo and
                    // setData copies it into the fields. Any other code shows only a failure
                    // toast.
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Log.i("result", result);
                        Gson gson = new Gson();
                        info = gson.fromJson(object.toString(), LectureInfo.class);

                        setData();
                    } else {
                        Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadding.close();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                loadding.close();
                Toast.makeText(getApplicationContext(), "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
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
     * Copies the first fetch into the fields the rest of the screen reads: rights, stream
     * suffixes, handout visibility, background image and audience count. Play, publish and
     * playback logic read urlCreator, urlnoteId and powerLevel, so they depend on this having run.
     */
    private void setData() {
        //获得id
        id = "" + info.getIdString();

        // Lecattr 9 makes the camera switch and one more view visible, and any other value hides
        // both. The handler uses the same test to word its toasts as video or audio.
        if (info.getLecattr() == 9) {
            ll.setVisibility(View.VISIBLE);
            iv_camera.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
            iv_camera.setVisibility(View.GONE);
        }
        cIsCheck = info.getIscheck();
        lstatus = info.getLstatus();
        lIsSubscribe = info.getlIsSubscribe();
        // The same empty-string prefix as above, so a missing value becomes the text "null".
        urlCreator = "" + info.getMid();         //获得创建者id
        urlCreatorUid = info.getMUid();
        //获得主演讲者id
        if (TextUtils.isEmpty(info.getTid())) {
            hasSpeakerId = false;
        } else {
            hasSpeakerId = true;
            urlKeynote = "" + info.gettMid();
            urlKeynoteUid = info.getTid();
        }

        // Splitting on commas yields one entry per admin. An empty string still gives one empty
        // element ("" gives [""], length 1), which is why each length-1 case below tests for an
        // empty id first.
        urlnote = info.getAdmin().split(",");				//获得管理员名字
        urlnoteId = info.getAdminId().split(",");			//获得管理员id


        // The creator gets admin rights, and the admins checked below can get them too. A match
        // only ever sets 1 and never clears it.
        if (userId.equals(urlCreator)) {
            //判断如果是创建者则拥有管理者权限
            powerLevel = 1;
        }
        // Only lists of one to three ids are checked. "u1,u2" gives length 2 and both entries are
        // compared, while four or more ids fall to default and give no one on the list any rights.
        switch (urlnoteId.length) {
            case 1:
                if (TextUtils.isEmpty(urlnoteId[0])) {
                    break;
                }
                if (urlnoteId[0].equals(userId)) {
                    powerLevel = 1;
                }
                break;
            case 2:
                if (urlnoteId[0].equals(userId) || urlnoteId[1].equals(userId)) {
                    powerLevel = 1;
                }
                break;
            case 3:
                if (urlnoteId[0].equals(userId) ||
                        urlnoteId[1].equals(userId) ||
                        urlnoteId[2].equals(userId)) {
                    powerLevel = 1;
                }
                break;
            default:
                break;

        }//判断如果是管理者则拥有管理者权限，管理者可以有多个,这里最多处理3位管理员

        //讲义的处理
        String fileUrl = info.getFile();
        // The handout button stays visible only for a non-empty path whose last three characters
        // read pdf in any letter case. /docs/a.PDF keeps it, /docs/a.doc hides it.
        if (TextUtils.isEmpty(fileUrl)) {
            mHandout.setVisibility(View.GONE);    //不显示
        } else {
            if (!fileUrl.substring(fileUrl.length() - 3, fileUrl.length()).toLowerCase().equals("pdf")) {
                mHandout.setVisibility(View.GONE);    //不显示
            }
        }
        /*
         * 加载背景图片
		 */

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.play_bg)
                .showImageForEmptyUri(R.drawable.play_bg)
                .showImageOnFail(R.drawable.play_bg).cacheInMemory(true)
                .cacheOnDisc(true).build();//加载数据参数，
        // Loads the background from the fixed site prefix plus the relative image path. The
        // placeholder shows while loading, for an empty address and on failure.
        ImageLoader.getInstance().displayImage("http://www.lecture-site.example" + info.getBgImg(), iv_bg, options);

        // Ready (21) and replay (24) show the stored count, and every ptype branch writes the same
        // text. Live (22) fetches the current count now and schedules a refresh in 20 s. Any other
        // status hides the count.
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
            //直播，开启定时器

            getCountZhiBo();
            // Started once here. The runnable reposts itself, and onDestroy removes it.
            handlerTime.postDelayed(runnableTime, TIME);

        } else if (lstatus == 24) {
            //回播
            mNum.setText(info.getCount() + "人");
        } else mNum.setVisibility(View.GONE);
    }

    //检查讲座状态并开启直播
    private void checkLectureStatus() {
        // Fetches the lecture again and decides by its current status. The response replaces info,
        // but setData does not run again, so rights, the speaker flag and the stream suffixes
        // still come from the first fetch.
        RequestParams params = new RequestParams(CommenUrl.getLectureDetil());
        params.addBodyParameter("uid", new DataUtil(this).getUser());
        params.addBodyParameter("lid", lid);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        info = gson.fromJson(object.toString(), LectureInfo.class);
                        // 21 needs a bound keynote and admin rights, then starts a new broadcast
                        // through the server. 22 resumes publishing at once for any user. 23 and
                        // 24 only explain why nothing starts, and other values do nothing.
                        switch (info.getLstatus()) {
                            //备播
                            case 21:
                                if (!hasSpeakerId) {
                                    ToastUtils.showShort(getApplicationContext(), "该讲座还没有绑定主讲嘉宾，不能发起直播!");
                                    return;
                                }
                                if (powerLevel == 1) {
                                    showStartPlayDialog(0);
                                } else {
                                    ToastUtils.showShort(getApplicationContext(), "请等待管理人员开启直播");
                                }
                                break;
                            //正在直播
                            case 22:
                                showStartPlayDialog(1);
                                break;
                            //已经结束
                            case 23:
                                ToastUtils.showShort(getApplicationContext(), "直播已经结束,无法开启");
                                break;
                            //回放
                            case 24:
                                ToastUtils.showShort(getApplicationContext(), "回放状态，无法开启直播");
                                break;
                            default:
                                break;

                        }

                    } else {
                        Toast.makeText(LiveScreenActivity.this, "数据获取失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(LiveScreenActivity.this, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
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
     * Turns the four broadcast controls on after a successful publish and off when it ends. Their
     * click cases also still test isStarting.
     */
    private void setEnable(boolean isStarted) {
        //发布成功后以下功能可以用
        mMic.setEnabled(isStarted);//静音
        mParse.setEnabled(isStarted);//下麦
        mClose.setEnabled(isStarted);//关闭视频
        mEnd.setEnabled(isStarted);//结束直播
    }

    /**
     * Posts lid to the live-count endpoint. When the common response code is 1, it shows the
     * top-level count field followed by 人. Failures and errors leave the shown count as it was.
     */
    public void getCountZhiBo() {
        RequestParams params = new RequestParams(CommenUrl.getLectureZb());
        params.addBodyParameter("lid", lid);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The body is parsed twice: once into the common bean to read the code, once as
                // JSON to read count.
                CommonResponseBean commenResponseBean = new CommonResponseBean().getcommenHit(result);
                try {
                    JSONObject mObject = new JSONObject(result);
                    if (commenResponseBean.getCode() == 1) {
                        mNum.setText(mObject.getString("count") + "人");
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


            }

            @Override
            public void onFinished() {

            }
        });

    }

    Handler handlerTime = new Handler();
    Callback.Cancelable cancelable;

    /**
     * Reposts itself before fetching, so the next refresh stays scheduled even if this fetch
     * throws. The loop ends only when onDestroy removes the callback.
     */
    Runnable runnableTime = new Runnable() {

        @Override
        public void run() {
            try {
                // handler自带方法实现定时器
                // 定时器开启
                handlerTime.postDelayed(this, TIME);

                getCountZhiBo();

                System.out.println("do...");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Download progress dialog, built anew for each download.
     */
    Dialog dialogConfirm;
    /**
     * Set when a download starts and cleared by its cancel button. A finished download opens the
     * viewer only while this is still set.
     */
    private boolean openWhenLoaded = false;

    /**
     * 下载文件的方法
     *
     * @param loadUrl url
     * @param savePath 本地sd卡路径
     */
    private void downloadFile(String loadUrl, String savePath) {
        //下载讲义
        dialogConfirm = new Dialog(this, R.style.MyDialog);
        dialogConfirm.setContentView(R.layout.dialog_loadfile);
        // Back and outside taps cannot dismiss the dialog. Only the cancel button, a success or an
        // error closes it.
        dialogConfirm.setCancelable(false);
        Button btnDialogCancle = dialogConfirm.findViewById(R.id.btnDialogCancle);
        mProgress = dialogConfirm.findViewById(R.id.circleProgressbar);
        TextView title = dialogConfirm.findViewById(R.id.tvTitle);
        title.setText("正在加载pdf");
        dialogConfirm.setCanceledOnTouchOutside(false);
        mProgress.setProgress(0);
        dialogConfirm.show();
        openWhenLoaded = true;
        btnDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the dialog and stops the viewer from opening. The request
                // itself is not cancelled here.
                dialogConfirm.dismiss();
                openWhenLoaded = false;
            }
        });
        //网络请求
        RequestParams requestParams = new RequestParams(loadUrl);
        // The response is written to savePath, the same path the handout button checks, so a
        // finished download is found and opened next time without downloading again.
        requestParams.setSaveFilePath(savePath);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent is bytes done over total, computed in float so it is not truncated to 0
                // first. For example, 512000 of 2048000 gives 0.25 * 100 = 25.
                mProgress.setProgress((int) (current / (float) total * 100));
            }
            @Override
            public void onSuccess(File result) {
                // Opens the file by savePath, not by the returned File, in the same viewer used
                // for cached handouts.
                if (openWhenLoaded) {
                    Toast.makeText(LiveScreenActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse(savePath);
                    Intent intentpdf = new Intent(LiveScreenActivity.this,MuPDFActivity.class);
                    intentpdf.setAction(Intent.ACTION_VIEW);
                    intentpdf.setData(uri);
                    startActivity(intentpdf);
                    dialogConfirm.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // On error the exception text is shown and the dialog closed.
                Toast.makeText(LiveScreenActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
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

    //展示退出dialog
    private void showCloseDialog(final int mStatus) {
        // The dialog is kept in a static field on Config so the OK and cancel handlers, and
        // showStartPlayDialog, can dismiss it. Modes 0 and 2 mean going off stage and closing this
        // screen, and mode 1 means ending the broadcast.
        Config.dialog = new AlertDialog.Builder(this).create();
        Config.dialog.show();
        View view = View.inflate(this, R.layout.view_dialog, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        switch (mStatus) {
            //停麦
            case 0:
                tvContent.setText("下麦确认");
                break;
            //停播
            case 1:
                // Admins see the warning that a closed broadcast cannot be restarted. The end
                // button opens mode 1 only for admins.
                if (powerLevel == 1) {
                    tvContent.setText("确认关闭直播？\n关闭直播后无法再重启直播");
                } else {
                    tvContent.setText("确认关闭直播？");
                }
                break;
            //退出提醒
            case 2:
                tvContent.setText("下麦确认");
                break;
        }
        Button ok = view.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停止直播
                LivePublisher.stopPublish();
                switch (mStatus) {
                    //停麦
                    case 0:
                        finish();
                        break;
                    //停播
                    case 1:
                        // Ending reports status 23 for this lecture and keeps the screen open.
                        new ChangePlayStatus().changePlayStatus(LiveScreenActivity.this, 23, id);
                        break;
                    //退出提醒
                    case 2:
                        finish();
                        break;
                    default:
                        break;
                }
                Config.dialog.dismiss();
            }
        });
        Button cancel = view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.dialog.dismiss();
            }
        });
        // The view is added with wrap-content size on both axes.
        Config.dialog.addContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    //展示开始直播dialog
    private void showStartPlayDialog(int startType) {
        // No dialog is built here. Type 0 first asks the server to set status 22 and publishes
        // only when that returns code 1. Type 1 publishes at once. Both dismiss Config.dialog
        // after publishing starts.
        switch (startType) {
            //正常开启
            case 0:
                RequestParams params = new RequestParams(CommenUrl.getLectureState());
                params.addBodyParameter("id", id);
                params.addBodyParameter("lstatus", "22");
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                // Picks the current user's stream suffix, where later matches
                                // overwrite earlier ones, so an admin match beats keynote and
                                // keynote beats creator. A user listed as second admin publishes
                                // to the base + lid + urlnote[1], and with no match pubUrl stays
                                // empty. urlKeynote is non-null here, because type 0 is reached
                                // only after hasSpeakerId was checked.
                                String pubUrl = "";
                                if (urlCreator.equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                    pubUrl = urlCreatorUid;
                                }
                                // A keynote who is also the creator keeps the creator suffix.
                                if (!urlKeynote.equals(urlCreator) && urlKeynote.equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                    pubUrl = urlKeynoteUid;
                                }
                                switch (urlnoteId.length) {
                                    case 1:
                                        if (TextUtils.isEmpty(urlnoteId[0])) {
                                            break;
                                        }
                                        if (urlnoteId[0].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                            pubUrl = urlnote[0];
                                        }
                                        break;
                                    case 2:
                                        if (urlnoteId[0].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                            pubUrl = urlnote[0];
                                        }
                                        if (urlnoteId[1].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                            pubUrl = urlnote[1];
                                        }
                                        break;
                                    case 3:
                                        if (urlnoteId[0].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                            pubUrl = urlnote[0];
                                        }
                                        if (urlnoteId[1].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                            pubUrl = urlnote[1];
                                        }
                                        if (urlnoteId[2].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                            pubUrl = urlnote[2];
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                //开启成功后开始发布视频

                                LivePublisher.startPublish(CommenUrl.getPublishStream() + info.getLid() + pubUrl);
                                Config.dialog.dismiss();

                            } else {
                                // Any other code shows the server's message and publishes nothing.
                                ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));
                                Config.dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showShort(getApplicationContext(), "开启直播失败，请稍候再试");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            //恢复直播
            case 1:
                start();
                Config.dialog.dismiss();
                break;
        }
    }

    //开始视频发布
    private void start() {
        // Same suffix choice as type 0 above, but the keynote test also checks hasSpeakerId, since
        // this path (status 22) is reached without that check.
        String pubUrl = "";
        if (urlCreator.equals(new DataUtil(this).getUser())) {
            pubUrl = urlCreatorUid;
        }
        if (hasSpeakerId && !urlKeynote.equals(urlCreator) && urlKeynote.equals(new DataUtil(this).getUser())) {
            pubUrl = urlKeynoteUid;
        }

        switch (urlnoteId.length) {
            case 1:
                if (TextUtils.isEmpty(urlnoteId[0])) {
                    break;
                }
                if (urlnoteId[0].equals(new DataUtil(this).getUser())) {
                    pubUrl = urlnote[0];
                }
                break;
            case 2:
                if (urlnoteId[0].equals(new DataUtil(this).getUser())) {
                    pubUrl = urlnote[0];
                }
                if (urlnoteId[1].equals(new DataUtil(this).getUser())) {
                    pubUrl = urlnote[1];
                }
                break;
            case 3:
                if (urlnoteId[0].equals(new DataUtil(this).getUser())) {
                    pubUrl = urlnote[0];
                }
                if (urlnoteId[1].equals(new DataUtil(this).getUser())) {
                    pubUrl = urlnote[1];
                }
                if (urlnoteId[2].equals(new DataUtil(this).getUser())) {
                    pubUrl = urlnote[2];
                }
                break;
            default:
                break;
        }
        // Publish address is the publish base + lid from info + suffix. An empty suffix leaves the
        // lecture id at the end.
        LivePublisher.startPublish(CommenUrl.getPublishStream() + info.getLid() + pubUrl);
    }


    /**
     * Created when the activity is built, so messages run on the main thread. It handles the
     * publisher codes forwarded by onEventCallback, plus the 3100/3101 and 9097/9098 codes that
     * the mic and picture buttons send.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {


                // Most toasts take video or audio wording from lecattr, so info must be set by the
                // time the publisher reports.
                case 2000:
                    if (info.getLecattr() == 9) {
                        Toast.makeText(getApplicationContext(), "正在发布视频", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "正在发布音频", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2001:
                    if (info.getLecattr() == 9) {
                        Toast.makeText(getApplicationContext(), "视频发布成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "音频发布成功", Toast.LENGTH_SHORT).show();
                    }

                    //设置计时器开始计时
                    mTime.setBase(SystemClock.elapsedRealtime());
                    mTime.setVisibility(View.VISIBLE);
                    mTime.start();
                    //隐藏播放按钮
                    mPlayButton.setVisibility(View.GONE);
                    // From here on the broadcast controls respond, and the back key and back
                    // button ask for confirmation.
                    isStarting = true;
                    setEnable(true);

                    // Plays every participant's stream except the current user's own, so a
                    // publisher never plays itself back. The keynote view is skipped when no keynote
                    // is bound, or when the keynote is also the creator, because the creator's view
                    // already carries that stream.
                    if (!urlCreator.equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                        // Playback address is the receive base + lid + participant suffix. For the
                        // creator that is the receive base + lid + urlCreatorUid.
                        npCreator.startPlay(CommenUrl.getReceiveStream() + lid + urlCreatorUid);
                        mVideoView1.setVisibility(View.VISIBLE);
                    }
                    if (hasSpeakerId && !urlKeynote.equals(urlCreator) && !urlKeynote.equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                        mVideoView2.setVisibility(View.VISIBLE);
                        npKeynote.startPlay(CommenUrl.getReceiveStream() + lid + urlKeynoteUid);
                    }
                    // With one admin id, slot 3 is used unless the id is empty or the user's own.
                    // With two or three ids, those slots are made visible first, and only streams
                    // that are not the user's own are played.
                    switch (urlnoteId.length) {
                        case 1:
                            if (TextUtils.isEmpty(urlnoteId[0])) {
                                break;
                            }
                            if (!urlnoteId[0].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                mVideoView3.setVisibility(View.VISIBLE);
                                npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + urlnote[0]);
                            }
                            break;
                        case 2:
                            mVideoView3.setVisibility(View.VISIBLE);
                            mVideoView4.setVisibility(View.VISIBLE);
                            if (!urlnoteId[0].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + urlnote[0]);
                            }
                            if (!urlnoteId[1].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + urlnote[1]);
                            }
                            break;
                        case 3:
                            mVideoView3.setVisibility(View.VISIBLE);
                            mVideoView4.setVisibility(View.VISIBLE);
                            mVideoView5.setVisibility(View.VISIBLE);
                            if (!urlnoteId[0].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                npFirstnote.startPlay(CommenUrl.getReceiveStream() + lid + urlnote[0]);
                            }
                            if (!urlnoteId[1].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                npSecodenote.startPlay(CommenUrl.getReceiveStream() + lid + urlnote[1]);
                            }
                            if (!urlnoteId[2].equals(new DataUtil(LiveScreenActivity.this).getUser())) {
                                npThirdnote.startPlay(CommenUrl.getReceiveStream() + lid + urlnote[2]);
                            }
                            break;
                    }

                    break;
                case 2002:
                    if (info.getLecattr() == 9) {
                        Toast.makeText(getApplicationContext(), "视频发布失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "音频发布失败", Toast.LENGTH_SHORT).show();
                    }


                    break;
                case 2004:
                    if (info.getLecattr() == 9) {
                        Toast.makeText(getApplicationContext(), "视频发布结束", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "音频发布结束", Toast.LENGTH_SHORT).show();
                    }


                    // Marks the broadcast as stopped, hides and stops the chronometer and disables
                    // the controls. The remote players are not stopped here.
                    isStarting = false;
                    mTime.setVisibility(View.GONE);
                    mTime.stop();
                    setEnable(false);

                    break;

                case 2005:

                    // Codes 2005, 2100 and 2101 only show a toast. The publishing state and the
                    // controls stay as they were.
                    Toast.makeText(getApplicationContext(),
                            "网络异常,发布中断",Toast.LENGTH_SHORT).show();


                    break;

                case 2100:
                    Toast.makeText(getApplicationContext(),
                            "网络阻塞，发布卡顿",Toast.LENGTH_SHORT).show();

                    break;
                case 2101:
                    Toast.makeText(getApplicationContext(),
                            "网络恢复，发布流畅",Toast.LENGTH_SHORT).show();

                    break;
                case 2102:
                    Toast.makeText(getApplicationContext(),
                            "截图保存成功",Toast.LENGTH_SHORT).show();
                    break;
                case 2103:
                    Toast.makeText(getApplicationContext(),
                            "截图保存失败",Toast.LENGTH_SHORT).show();
                    break;
                case 3102:
                    Toast.makeText(getApplicationContext(),
                            "摄像头传输关闭",Toast.LENGTH_SHORT).show();
                    break;
                case 3103:
                    Toast.makeText(getApplicationContext(),
                            "摄像头传输打开",Toast.LENGTH_SHORT).show();
                    break;
                case 3100:
                    Toast.makeText(getApplicationContext(),
                            "麦克风静音",Toast.LENGTH_SHORT).show();
                    break;
                case 3101:
                    Toast.makeText(getApplicationContext(),
                            "麦克风恢复",Toast.LENGTH_SHORT).show();
                    break;
                case 9098:
                    Toast.makeText(getApplicationContext(),
                            "画面打开",Toast.LENGTH_SHORT).show();
                    // Picture on clears the background to resource 0, and picture off paints it
                    // black.
                    sv.setBackgroundResource(0);
                    break;
                case 9097:
                    Toast.makeText(getApplicationContext(), "画面关闭", Toast.LENGTH_SHORT).show();
                    sv.setBackgroundColor(Color.parseColor("#000000"));


                    break;
            }
        }
    };

    /**
     * Stops the count refresh and cancels a first fetch still on its way first, then passes the
     * handout directory to FileType.deleteFile and ignores any error. It then stops the publisher
     * and preview, and stops each player before deinitialising it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止观看人数的定时刷新
        handlerTime.removeCallbacks(runnableTime);
        // A first fetch still on its way would start the refresh after this.
        if (cancelable != null) {
            cancelable.cancel();
        }
        try {
            FileType.deleteFile(new File(FUJIAN_PATH));
        } catch (Exception e) {
        }
        // Publishing and preview are stopped here as well, so they end even when the screen closes
        // without the confirmation dialog.
        LivePublisher.stopPublish();
        LivePublisher.stopPreview();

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
    }

    /**
     * Progress ring of the current download dialog, set in downloadFile and updated in onLoading.
     */
    private CircleProgressView mProgress;

}
