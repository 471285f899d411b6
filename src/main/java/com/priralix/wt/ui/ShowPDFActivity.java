/*
 * Shows a handout screen whose button flips the screen between forced portrait and forced
 * landscape. Before flipping, it takes the current page from the part of the pdf_tv_num text
 * before "/" (for example, "3/12" gives 3). orientation and nowPage are saved across recreation
 * and restored, and the button label is reset so it always offers the other orientation.
 */
package com.priralix.wt.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.zenvoria.bjdkj.commen.CommenUrl;

import java.io.File;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowPDFActivity extends Activity {
    @ViewInject(R.id.tv_title)
    TextView mtitleTextView;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.pdf_tv_num)
    TextView pdf_tv_num;
    @ViewInject(R.id.btnReseat)
    Button btnReseat;
    /**
     * Starts at 1 and changes only on a button press or a restore.
     */
    private int nowPage =1;  //当前页码

    /*
     横竖屏相应操作
     */
    private int orientation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pdf);
        x.view().inject(this);
        mtitleTextView.setText("查看讲义");
        Intent intent=getIntent();
        String path= CommenUrl.rootpath + "/pdf/";
        new File(path, intent.getStringExtra("pdfName"));
    }

    @Event(value = {R.id.iv_back,R.id.btnReseat},type = View.OnClickListener.class)
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btnReseat:
                // parseInt throws if the text before "/" is not an integer, for example when the
                // label is empty.
                String []parts=pdf_tv_num.getText().toString().trim().split("/");
                nowPage=Integer.parseInt(parts[0]);
                // Each press flips the state: 0 forces landscape and sets the label to offer
                // portrait, and 1 does the reverse.
                switch (orientation) {
                    case 0:
						/* 强制为横屏 */
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        orientation = 1;
                        btnReseat.setText("竖屏");
                        break;
                    case 1:
						/* 强制为竖屏 */
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        orientation = 0;
                        btnReseat.setText("横屏");
                        break;
                }
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onRestoreInstanceState, so the state survives the recreation
        // that a forced orientation change can cause.
        outState.putInt("Orientation",orientation);
        outState.putInt("nowPage",nowPage);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore runs after onCreate has injected the views, so btnReseat can be relabelled to
        // offer the opposite orientation.
        orientation=savedInstanceState.getInt("Orientation");
        nowPage=savedInstanceState.getInt("nowPage");
        switch (orientation) {
            case 0:
                /* 当前为竖屏 */
                btnReseat.setText("横屏");
                break;
            case 1:
                /* 当前为横屏 */
                btnReseat.setText("竖屏");
                break;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
