// Stand-in for the xiaozeng utility library's com.xiaozeng.SharedPreUtil (not served by any registry
// here): text values in a preferences file of its own (not the app's DataUtil file), which clear()
// empties. getString answers "" for a key not stored; putting null removes the key.
package com.xiaozeng;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {

    private static final String FILE = "xiaozeng_share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
