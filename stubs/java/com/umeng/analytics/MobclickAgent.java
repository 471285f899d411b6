// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent. The SDK that Maven Central serves
// (com.umeng.umsdk:common 9.8.9) has no openActivityDurationTrack, which MainActivity calls.
// No analytics service is reached from here: the calls are accepted and nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
