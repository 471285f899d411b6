/*
 * Shows a lecture's comment feed and lets a logged-in user post to it, combining HTTP history with
 * live MQTT messages. onCreateView reads the LectureInfo argument, whose lid becomes dms_topic,
 * then loads the first history page. onResume connects and subscribes to that topic on dms_thread,
 * and onPause tears the connection down. History pages reach the list through handler and live
 * comments through handlerMsg; both write the shared infos list that the adapter displays. A new
 * comment is first saved on the server, and only when the reply code is 1 is it published to the
 * topic and to the user's own topic.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aodianyun.dms.DMS;
import com.evbenex.tp.R;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureCommentAdapter;
import com.priralix.wt.entity.LectureComment;
import com.priralix.wt.untils.JsonUtils;
import com.priralix.wt.untils.KeyboardUtils;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.bean.CommonResponseBean;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.utils.TimeUtils;
import com.zenvoria.bjdkj.utils.ToastUtil;
import com.zenvoria.bjdkj.weight.AutoListView;
import com.zenvoria.bjdkj.weight.ClearEditView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the AutoListView refresh and load listeners; both call getHis with a state code that
 * handler later uses to decide whether to replace or append the list.
 */
public class LectureFragment04 extends Fragment implements AutoListView.OnLoadListener,
        AutoListView.OnRefreshListener {

    private LectureCommentAdapter<LectureComment> adapter;
    /**
     * Cutoff in milliseconds: getHis keeps only history entries strictly older than this and
     * lowers it to each kept entry's time, so the next load-more continues below the oldest
     * comment shown.
     */
    private long lastTime;
    /**
     * Backing list of the adapter, kept newest first; handler writes it for history and handlerMsg
     * for live comments.
     */
    private List<LectureComment> infos = new ArrayList<LectureComment>();
    private AutoListView lstv;
    private View view;
    public final static String BUNDLE_TITLE = "title";
    List<String> results = new ArrayList<String>();
    /**
     * Page multiplier for getHis: each request asks for page * 10 entries from the start, and page
     * grows by one after every successful HTTP response.
     */
    int page = 1;
    boolean isGetName = false;
    LectureInfo mInfo;
    RelativeLayout btnSend;

    ClearEditView et_msg;
    String userName;

    String Uid;
    String userId;

    int mState;

    /**
     * Passed with dms_Pubkey to DMS.connect in ConnectDMS.
     */
    private String dms_Subkey = "YOUR_DMS_SUB_KEY";
    private String dms_Pubkey = "YOUR_DMS_PUB_KEY";

    /**
     * Topic used for subscribe, publish, history and unsubscribe; initData replaces this default
     * with the lecture's lid.
     */
    private String dms_topic = "demo_game";

    /**
     * Runs ConnectDMS then SubscribeTopic; addComment and onPause join it so the client has
     * finished connecting and subscribing, or has failed, before they use it.
     */
    private Thread dms_thread;

    @Override
    public void onResume() {
        super.onResume();
        InitDMS();
    }

    /**
     * Instance method that builds a separate fragment; the "lectureInfo" key must match the one
     * onCreateView reads.
     */
    public LectureFragment04 newInstance(LectureInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lectureInfo", info);
        LectureFragment04 fragment = new LectureFragment04();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * what-code for handlerMsg only; handler uses its own codes 0 to 2, and the values may overlap
     * because each Handler receives only its own messages.
     */
    private static final int SEND_MSG = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lecture_04, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mInfo = (LectureInfo) arguments.getSerializable("lectureInfo");
            if (mInfo != null) {
                initData();
            }
        }

        lstv = view.findViewById(R.id.alv);
        btnSend = view.findViewById(R.id.btn_send);
        et_msg = view.findViewById(R.id.et_msg);
        adapter = new LectureCommentAdapter<LectureComment>(getActivity(),
                infos);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setAdapter(adapter);
        // Runs again even when it already ran above, so lastTime is reset to now just before the
        // first history load.
        initData();
        getUserName();
        // State 2 replaces infos with the first page without calling either completion method,
        // since no pull gesture started this load.
        getHis(2);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataUtil dataStoreUtil = new DataUtil(getActivity());
                // With no stored user the button opens LoginActivity instead of sending; otherwise
                // a trimmed, non-empty message goes to addComment, and the input is cleared only
                // after the server accepts it.
                if (dataStoreUtil.getUser().equals("")) {
                    ToastUtil.showToast(getActivity(), "请先登陆");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    String msg = et_msg.getText().toString().trim();
                    if (!TextUtils.isEmpty(msg)) {
                        addComment(msg);
                    }
                }

            }
        });

        return view;

    }

    private void addComment(final String msg) {
        // The server save comes first; the MQTT publish happens only inside onSuccess when code is
        // 1, so a rejected comment is never broadcast.
        RequestParams params = new RequestParams(CommenUrl.addComment());
        params.addBodyParameter("lid", "" + mInfo.getIdString());
        params.addBodyParameter("mid", new DataUtil(getActivity()).getUser());
        params.addBodyParameter("content", msg);


        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() != null) {
                    ToastUtils.showShort(getActivity(), "服务器连接失败，请检查网络");
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                Log.i("login result", result);

                CommonResponseBean commonResponseBean =new CommonResponseBean();
                commonResponseBean.getcommenHit(result);


                try {

                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 1 means accepted; any other code shows the server's message field, and
                    // a missing field or malformed JSON ends in the catch below with no toast.
                    if (code == 1) {
                        et_msg.setText("");
                        et_msg.clearFocus();
                        KeyboardUtils.closeKeybord(et_msg, getActivity());
                        // Built locally rather than read back from the server: userName and Uid
                        // come from getUserName and stay null until that request has succeeded,
                        // and the time is the device's clock.
                        LectureComment entity = new LectureComment();
                        entity.setComId(userId);
                        entity.setMsg(msg);
                        entity.setName(userName);
                        entity.setTime(TimeUtils.getTime());
                        entity.setMidTo("");
                        entity.setReplayName("");
                        entity.setComPic(mInfo.getLogo());
                        entity.setComCid(mInfo.getCid());
                        entity.setComLid(mInfo.getLid());
                        entity.setComLname(mInfo.getName());
                        entity.setComUid(Uid);
                        entity.setIsLecture(true);

                        if (msg.length() >= 1) {
                            // publish to the lecture topic, then a non-lecture copy to the user's own topic
                            String handComment = JsonUtils.creatCommentJson(entity);
                            IMqttToken token = null;
                            try {
                                // Waits for the connect and subscribe thread started in onResume,
                                // so publishing does not begin before the connection attempt ends;
                                // an interruption is only printed.
                                dms_thread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The listener only logs; waitForCompletion below blocks until
                                // this delivery finishes or fails, so the second publish starts
                                // only after the first.
                                token = DMS.publish(dms_topic, handComment, null, new IMqttActionListener() {

                                    @Override
                                    public void onSuccess(IMqttToken asyncActionToken) {
                                        System.out.println("publish-->onSuccess");
                                    }

                                    @Override
                                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                        System.out.println("publish-->onFailure");
                                    }
                                });
                            } catch (MqttException e) {
                                e.printStackTrace();
                                // Only a thrown MqttException shows the failure toast; an
                                // asynchronous failure reported to onFailure is just printed.
                                ToastUtils.showShort(getActivity(), "添加评论失败!");
                            }
                            if (token != null) {
                                try {
                                    token.waitForCompletion();
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The same entity is reused with only the flag flipped, so handlerMsg,
                            // which drops non-lecture comments, would ignore this copy if it
                            // reached the lecture feed.
                            entity.setIsLecture(false);
                            handComment = JsonUtils.creatCommentJson(entity);
                            try {
                                // The topic is "myTopic" followed by the stored user id; a failure
                                // here is only printed and does not undo the lecture publish.
                                token = DMS.publish("myTopic" + new DataUtil(getActivity()).getUser(), handComment, null, new IMqttActionListener() {

                                    @Override
                                    public void onSuccess(IMqttToken asyncActionToken) {
                                        System.out.println("publish-->onSuccess");
                                    }

                                    @Override
                                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                        System.out.println("publish-->onFailure");
                                    }
                                });
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                            if (token != null) {
                                try {
                                    token.waitForCompletion();
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                }
                            }


                        }

                    } else {

                        ToastUtils.showShort(getActivity(), jsonObject.getString("message"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Fetches the display name and tid that addComment puts on outgoing comments; unless the reply
     * code is 1, both fields keep their previous values.
     */
    private void getUserName() {

        RequestParams params = new RequestParams(CommenUrl.getDakaInfo());
        DataUtil dataStoreUtil = new DataUtil(getActivity());
        if (dataStoreUtil.getUser().equals("")) {
            params.addBodyParameter("mid", "66");
        } else {
            params.addBodyParameter("mid", new DataUtil(getActivity()).getUser());
        }

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("userdata", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // isGetName is set before the reads, so it stays true even when "name" or
                        // "tid" is missing and getString throws into the catch.
                        isGetName = true;
                        userName = dataObject.getString("name");
                        Uid = dataObject.getString("tid");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务器连接失败，请检查网络",
                            Toast.LENGTH_LONG).show();
                }
                Log.e("error", ex.toString());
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
     * This runs on every onResume, and onPause undoes it by unsubscribing, disconnecting and
     * closing. The order matters: init must come before connect, and connect before subscribe.
     * Connect and subscribe run on dms_thread, and each wait blocks that thread until its step
     * finishes or fails; addComment and onPause wait for dms_thread before they use the client.
     */
    private void InitDMS() {
        try {
            // The client id is the stored user id; an init failure is only printed, and the
            // connect thread below still starts.
            DMS.init(new DataUtil(getActivity()).getUser(), new MqttCallback() {

                @Override
                public void connectionLost(Throwable cause) {
                    System.out.println("connectionLost");
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    System.out.println("messageArrived: " + message);

                    // messageArrived runs on the MQTT client's thread, so the payload is handed to
                    // handlerMsg as a String in a Bundle and the list is changed on that handler's
                    // looper thread instead.
                    Message msg = new Message();
                    msg.what = SEND_MSG;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", message.toString());
                    msg.setData(bundle);
                    handlerMsg.sendMessage(msg);


                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    System.out.println("deliveryComplete");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }

        // A new thread is created on every resume, replacing the reference; running the waits here
        // keeps them from blocking the caller of onResume.
        dms_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectDMS();
                SubscribeTopic();
            }
        });
        dms_thread.start();
    }

    /**
     * Created without a Looper, so it handles messages on the looper of the thread that
     * constructed the fragment.
     */
    private Handler handlerMsg = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case SEND_MSG:
                    String payload = (String) msg.getData().getSerializable("list");

                    try {
                        // Expects an object whose "comment" array holds the comment as its first
                        // element, the same shape getHis reads from each history entry's msg; any
                        // parse failure is swallowed and the message dropped.
                        JSONObject mObject = new JSONObject(payload).getJSONArray("comment").getJSONObject(0);
                        Gson gson = new Gson();
                        LectureComment entity = gson.fromJson(mObject.toString(), LectureComment.class);

                        // non-lecture comments are ignored entirely
                        if (!entity.getIsLecture()) {
                            break;
                        }
                        // Inserted at index 0 so live comments appear above history. Its time is
                        // whatever the sender put in the JSON, while history entries get their
                        // time rewritten from the server timestamp.
                        infos.add(0, entity);

                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    protected void ConnectDMS() {
        IMqttToken token = null;
        try {
            // A thrown exception leaves token null so no wait happens; an asynchronous failure
            // only logs, and SubscribeTopic still runs afterwards on the same thread.
            token = DMS.connect(dms_Pubkey, dms_Subkey, null, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    System.out.println("connect-->onSuccess");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    System.out.println("connect-->onFailure");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
        if (token != null) {
            try {
                token.waitForCompletion();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    protected void SubscribeTopic() {
        try {
            // dms_topic is null when mInfo.getLid() returned null, and then no subscription is
            // made.
            if (dms_topic != null) {
                IMqttToken token = DMS.subscribe(dms_topic, null, new IMqttActionListener() {

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        System.out.println("subscribe-->onSuccess");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        System.out.println("subscribe-->onFailure");
                    }
                });
                if (token != null) {
                    try {
                        token.waitForCompletion();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MqttException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives each getHis result with what set to the state getHis was called with; every branch
     * ends by passing the batch size to the list and refreshing the adapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            List<LectureComment> result = (List<LectureComment>) msg.obj;
            switch (msg.what) {
                // 0 is pull-to-refresh: end the gesture and replace the whole list.
                case 0:
                    lstv.onRefreshComplete();
                    infos.clear();
                    infos.addAll(result);
                    break;
                // 1 is load-more: end the gesture and append the older entries below.
                case 1:
                    lstv.onLoadComplete();
                    infos.addAll(result);
                    break;
                // 2 is the initial load from onCreateView: replace the list without ending any
                // gesture.
                case 2:
                    infos.clear();
                    infos.addAll(result);
                    break;
                default:
                    break;
            }
            // result is never null here, because getHis sends its own list, which may be empty.
            lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onRefresh() {
        // Resetting page and moving lastTime to now makes the next request ask for the newest 10
        // entries and accept all of them, instead of only entries older than those shown.
        page = 1;
        lastTime = System.currentTimeMillis();
        getHis(0);
    }

    @Override
    public void onLoad() {
        // Keeps lastTime and the grown page. With page 2 the request asks for 20 entries, and the
        // 10 already shown are dropped because they are not older than lastTime.
        getHis(1);
    }

    private void initData() {
        // Taking the topic from the lecture's lid makes history, subscription and publishing use
        // the same channel; userId becomes the comId of outgoing comments.
        dms_topic = mInfo.getLid();
        userId = new DataUtil(getActivity()).getUser();
        lastTime = System.currentTimeMillis();
    }

    private void getHis(final int state) {

        mState = state;

        RequestParams params = new RequestParams("https://api.dms.aodianyun.com/v2/historys");
        params.addHeader("Authorization", CommenUrl.getDMS());
        // skip stays 0 while num grows, so each load downloads every earlier entry again, and the
        // lastTime filter removes the repeats.
        params.addParameter("skip", "0");
        params.addParameter("num", page * 10);
        params.addParameter("topic", dms_topic);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                List<LectureComment> mResult = new ArrayList<LectureComment>();

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mObject = jsonArray.getJSONObject(i);
                        String msgJson = mObject.getString("msg");
                        // The server time is in seconds; multiplying by 1000 puts it in
                        // milliseconds so it can be compared with lastTime.
                        Long comTime = mObject.getLong("time") * 1000;
                        // only keep entries older than the oldest one already shown
                        if (comTime < lastTime) {
                            try {
                                JSONObject object = new JSONObject(msgJson);
                                String commentJson = object.getString("comment");
                                JSONArray jsonArray2 = new JSONArray(commentJson);
                                String jsonString = ((JSONObject) jsonArray2.get(0)).toString();

                                Gson gson = new Gson();
                                LectureComment entityComment = gson.fromJson(jsonString, LectureComment.class);
                                // Each kept entry lowers lastTime, so an entry survives only if it
                                // is older than every entry kept before it in this response. With
                                // lastTime at 1,000,000 ms and times of 900, 950 and 800 s, the
                                // first and third are kept and lastTime ends at 800,000.
                                lastTime = comTime;
                                entityComment.setTime(TimeUtils.LongToTime(comTime));
                                mResult.add(entityComment);
                            } catch (Exception e) {
                            }

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Incremented on every successful HTTP response, even when parsing failed and
                // mResult is empty, so the next load asks for 10 more entries.
                page++;
                Message msg = new Message();
                msg.what = state;
                msg.obj = mResult;
                // what carries the caller's state so handler knows whether to replace or append;
                // the message goes through the main handler rather than touching infos here.
                handler.sendMessage(msg);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务器连接失败，请检查网络",
                            Toast.LENGTH_LONG).show();
                }
                // After an error, the list ends the refresh or load-more, is told the batch was
                // empty, and infos is left unchanged.
                if (state == 0) {
                    lstv.onRefreshComplete();
                } else if (state == 1) {
                    lstv.onLoadComplete();
                }
                lstv.setResultSize(0);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        IMqttToken token = null;
        try {
            // Waits for the connect and subscribe thread so that unsubscribe and disconnect do not
            // run while a connection attempt is still in progress.
            dms_thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // token is reused for the disconnect below; each step is awaited before the next, so
            // close runs only after disconnect has finished or failed.
            token = DMS.unsubscribe(dms_topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        if (token != null) {
            try {
                token.waitForCompletion();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        try {
            token = DMS.disconnect(null, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    System.out.println("disconnect-->onSuccess");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    System.out.println("disconnect-->onFailure");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
        if (token != null) {
            try {
                token.waitForCompletion();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        try {
            // Exceptions from close are discarded; the next onResume calls DMS.init again and
            // starts a fresh connect thread.
            DMS.close();
        } catch (Exception e) {

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
