// Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (not served by any
// registry here), the base of the app's wxapi.WXEntryActivity that WeChat returns sign-in/share results
// to. No WeChat app answers here, so there is nothing to hand on: the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
