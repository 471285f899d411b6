// Stand-in for Umeng share's com.umeng.socialize.Config (not served by any registry here): only the
// static dialog slot that LiveScreenActivity keeps its dialog in.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}
