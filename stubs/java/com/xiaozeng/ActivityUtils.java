// Stand-in for the xiaozeng utility library's com.xiaozeng.ActivityUtils (not served by any registry
// here): a registry of open screens by name, so that one screen can close another
// (LectureCrossScreenActivity closes "LectureScreenActivity").
package com.xiaozeng;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityUtils {

    private static final ActivityUtils INSTANCE = new ActivityUtils();

    private final Map<String, Activity> activities = new HashMap<String, Activity>();

    public static ActivityUtils getInstance() {
        return INSTANCE;
    }

    public void addActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    /** Finishes the screen registered under name (if any is still open) and forgets it. */
    public void delActivity(String name) {
        Activity activity = activities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
