/*
 * Empty subclass that takes all WeChat callback handling from the Umeng WXCallbackActivity.
 */
package com.evbenex.tp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
