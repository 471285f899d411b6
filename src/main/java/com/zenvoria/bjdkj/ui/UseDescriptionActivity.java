/*
 * Shows the help page in a WebView with JavaScript enabled, zoom support on without the built-in
 * zoom buttons, and a single-column layout. A custom WebViewClient shows the loading dialog when a
 * page starts and closes it when the page finishes. Link taps inside the page are consumed rather
 * than loaded. Page script can call playing() on an object registered as local_obj, which writes a
 * log line and shows a short toast.
 */
package com.zenvoria.bjdkj.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.untils.BrowserJsInject;
import com.priralix.wt.untils.ToastUtils;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.weight.Loadding;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UseDescriptionActivity extends Activity {
	@ViewInject(R.id.wv_aboutus)
	WebView mWebView;
	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;
	Loadding loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		ActivityControl.addActivity(this);
		x.view().inject(this);
		initView();
	}

	@SuppressLint("JavascriptInterface")
	private void initView() {
		mtitleTextView.setText("使用帮助");
		// Must exist before loadUrl, because the client's onPageStarted calls loading.show.
		loading = new Loadding(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true); 
		mWebView.getSettings().setBuiltInZoomControls(false); 
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.loadUrl(CommenUrl.getUserHelp());
		mWebView.setWebViewClient(new HelloWebViewClient());
		// Page script reaches this object through the name local_obj; only methods annotated with
		// JavascriptInterface can be called from script.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void playing() {
				Log.i("video", "=======================");
				ToastUtils.showShort(getApplicationContext(), "fjasdklgjklagjasd");
			}
		}, "local_obj");
	}

	@Event(type = View.OnClickListener.class, value = { R.id.iv_back })/* 设置不同点击点事件 */
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL was handled, so tapped links never load in
			// this view.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loading.show("加载数据中。。。");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The url handed to the superclass is the value returned by fullScreenByJs for the
			// loaded url, not the raw url.
			super.onPageFinished(view, BrowserJsInject.fullScreenByJs(url));
			// Checked first because a finished event can arrive without a matching started event
			// having left the dialog open.
			if (loading.isShow()) {
				loading.close();
			}
		}
	}
}
