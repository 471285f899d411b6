/*
 * Shows the signed-in user's channel and loads it again on every onResume. The GET response fills
 * the injected text views and logo and copies the channel values into fields that setDetailLink
 * later puts into the intent for MyChannelDetailActivity. When the response code is not 1, the
 * channel item is swapped for a text prompt that opens CreateChannelActivity. onResume undoes that
 * swap before each reload, so the item view is always back in mContentView when a response
 * arrives. A logo file already saved under the user's folder is shown before the remote image is
 * tried.
 */
package com.zenvoria.bjdkj.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvoria.bjdkj.bean.ChannelInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyChannelActivity extends Activity {

    /**
     * Copied from the channel JSON for the detail intent; they stay null until a successful load
     * and keep their old values between loads.
     */
    String labelname, description, name, loadPath, cid, city, contact, phone;
    /**
     * isAudit comes from the "ischeck" key, and a value of 1 changes the link text in
     * setDetailLink.
     */
    int isAudit, label, attribute;
    int status;
    boolean noChannel;
    Loadding loadding;
    ViewGroup parent;
    TextView emptyView;
    ChannelInfo info;


    /**
     * Defaults for the first load: status stays 0 when the response has no "status" key.
     */
    public MyChannelActivity() {
        super();
        info = new ChannelInfo();
        noChannel = false;
        status = 0;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychannel);
        ActivityControl.addActivity(this);
        // Must run before initView, which reads mtitleTextView and mItemView.
        x.view().inject(this);
        // Nothing is requested here; onResume, which runs after onCreate, starts the first load.
        initView();
    }

    private void initView() {
        mtitleTextView.setText("我的频道");
        loadding = new Loadding(this);
        // Captured once, so onResume can detach the item from the container it was inflated into.
        parent = (ViewGroup) mItemView.getParent();
    }

    private void initData() {
        loadding.show("正在获取数据...");
        RequestParams params = new RequestParams(CommenUrl.getMyChannel());
        params.addBodyParameter("mid", new DataUtil(this).getUser());
        Log.i("mid", new DataUtil(this).getUser());
        x.http().get(params, new Callback.CommonCallback<String>() {
            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                loadding.close();
                Toast.makeText(MyChannelActivity.this, "\u670D\u52A1\u5668\u8FDE\u63A5\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC", Toast.LENGTH_LONG).show();
            }

            public void onFinished() {
            }

            public void onSuccess(String result) {
                JSONObject object;
                int code;
                try {
                    object = new JSONObject(result);
                    code = object.getInt("code");
                    Log.i("result", result);
                    if (code == 1) {
                        // Only the first channel is used; an empty data array throws
                        // JSONException, which is caught below, and the views keep their old
                        // values.
                        JSONObject channel = object.getJSONArray("data").getJSONObject(0);
                        name = channel.getString("name");
                        mChannelname.setText(channel.getString("name"));
                        description = channel.getString("description");
                        mDescription.setText(channel.getString("description"));
                        labelname = channel.getString("labelName");
                        label = channel.getInt("label");
                        mLabel.setText(channel.getString("labelName"));
                        mChannelId.setText("ID:" + channel.getString("cid"));
                        isAudit = channel.getInt("ischeck");
                        attribute = channel.getInt("type");
                        mstate.setText(channel.getString("checkName"));
                        cid = channel.getString("cid");
                        // The optional keys only overwrite a field when present; otherwise the
                        // value from an earlier load is kept.
                        if (channel.has("city"))
                            city = channel.getString("city");
                        if (channel.has("contact"))
                            contact = channel.getString("contact");
                        if (channel.has("phone"))
                            phone = channel.getString("phone");
                        if (channel.has("status"))
                            status = channel.getInt("status");
                        if (channel.has("logo")) {
                            loadPath = channel.getString("logo");
                            // The last path segment becomes the cache file name: a logo of
                            // "/upload/logo/a.png" is looked for as "a.png" under rootpath plus
                            // the user's mid.
                            String segments[] = loadPath.split("/");
                            // Prefer a locally cached copy of the logo
                            File file = new File(CommenUrl.rootpath + new DataUtil(MyChannelActivity.this).getMid(), segments[segments.length - 1]);
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                            if (file.exists())
                                imageLoader.displayImage("file://" + file.toString(), mImageView);
                            else {
                                // A relative logo path gets the site host put in front before it
                                // is loaded remotely.
                                if (!loadPath.startsWith("http"))
                                    loadPath = "http://www.portal.example" + loadPath;
                                imageLoader.displayImage(loadPath, mImageView);
                            }
                        }
                        // Called again here so the link text reflects the ischeck value of this
                        // response.
                        item.setVisibility(View.VISIBLE);
                        setDetailLink();
                    } else {
                        emptyView = new TextView(MyChannelActivity.this);
                        // The channel item is replaced by a clickable prompt that opens channel
                        // creation.
                        emptyView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                        Spanned content = Html.fromHtml("\u6682\u65F6\u8FD8\u672A\u521B\u5EFA\u9891\u9053\uFF0C<font color='#b63a30'>\u70B9\u51FB\u521B\u5EFA\u9891\u9053</font>");
                        emptyView.setText(content);
                        emptyView.setGravity(Gravity.CENTER);
                        // The item leaves the content container; onResume puts it back before the
                        // next load.
                        mContentView.removeView(mItemView);
                        mContentView.addView(emptyView);
                        emptyView.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                Intent intent = new Intent(MyChannelActivity.this, CreateChannelActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, and the loading dialog below is still closed.
                    e.printStackTrace();
                }
                loadding.close();
            }

        });
        // Runs as soon as the request starts, so until the response comes back the link uses the
        // values from the previous load or the defaults.
        setDetailLink();

    }

    /**
     * The click listener reads the fields when it is clicked, so the intent carries the latest
     * loaded values; a null cid is sent as the string "null" through String.valueOf.
     */
    private void setDetailLink() {
        if (isAudit == 1)
            mContent.setText("\u5BA1\u6838\u4E2D");
        else
            mContent.setText("\u8BE6\u60C5");
        mContent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(MyChannelActivity.this, MyChannelDetailActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("labelName", labelname);
                intent.putExtra("loadPath", loadPath);
                intent.putExtra("label", label);
                intent.putExtra("attribute", attribute);
                intent.putExtra("description", description);
                intent.putExtra("cid", String.valueOf(cid));
                intent.putExtra("city", city);
                intent.putExtra("contact", contact);
                intent.putExtra("phone", phone);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        });

    }

    /**
     * Both views go to this method, but only the back button does anything.
     */
    @Event(value = {R.id.iv_back, R.id.ll_to_open_or_close}, type = android.view.View.OnClickListener.class)
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_to_open_or_close:
            default:
                break;
        }
    }

    /**
     * The prompt is removed and the item is detached from its parent before it is appended to
     * mContentView, because adding a view that already has a parent throws IllegalStateException.
     */
    protected void onResume() {
        super.onResume();
        mContentView.removeView(emptyView);
        parent.removeView(mItemView);
        mContentView.addView(mItemView);
        initData();
    }


    public void onBackPressed() {
        finish();
    }

    /**
     * All fields below are filled by x.view().inject in onCreate; item and mItemView are bound to
     * the same view id.
     */
    @ViewInject(R.id.ll_mychannel)
    LinearLayout mContentView;
    @ViewInject(R.id.item_channel)
    LinearLayout item;
    @ViewInject(R.id.item_iv)
    ImageView mImageView;
    @ViewInject(R.id.tv_channel_title)
    TextView mChannelname;
    @ViewInject(R.id.tv_description)
    TextView mDescription;
    @ViewInject(R.id.tv_label)
    TextView mLabel;
    @ViewInject(R.id.tv_state)
    TextView mstate;
    @ViewInject(R.id.tv_lecture_title)
    TextView mContent;
    @ViewInject(R.id.item_channel)
    LinearLayout mItemView;
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.tv_channelId)
    TextView mChannelId;
    @ViewInject(R.id.ll_to_open_or_close)
    LinearLayout toOpenOrClose;
}
