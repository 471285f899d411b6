/*
 * Holds the app id that AppRegister and WXPayEntryActivity pass to the WeChat SDK.
 */
package com.evbenex.tp.wxapi;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
