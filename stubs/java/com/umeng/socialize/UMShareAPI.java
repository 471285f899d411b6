// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI (not served by any registry here), through
// which LoginActivity signs in with WeChat (WeChat answers such a sign-in to wxapi.WXEntryActivity, whose
// base is Umeng's WXCallbackActivity). Sign-in stand-in: there is no WeChat app here, so nobody is
// signed in: getPlatformInfo reports to the listener, on the main thread after the call returns, that
// the sign-in was cancelled (as when the user leaves WeChat's sign-in screen).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** Umeng's action code of a user-info request. */
    private static final int ACTION_GET_PROFILE = 2;

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(platform, ACTION_GET_PROFILE);
            }
        });
    }
}
