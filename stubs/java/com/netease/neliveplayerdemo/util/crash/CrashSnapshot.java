// Stand-in for the NetEase player demo's com.netease.neliveplayerdemo.util.crash.CrashSnapshot (not
// served by any registry here): the text of one crash report that CrashSaver writes. Its first line is
// "count: N", which CrashSaver reads back to count repeats of the same crash.
package com.netease.neliveplayerdemo.util.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class CrashSnapshot {

    public static StringBuilder snapshot(Context context, boolean alreadyFinish, String currentTime,
            String stackTrace, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append("count: ").append(count).append('\n');
        sb.append("time: ").append(currentTime).append('\n');
        sb.append("already finished: ").append(alreadyFinish).append('\n');
        sb.append("package: ").append(context.getPackageName()).append('\n');
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("version: unknown\n");
        }
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append('\n').append(stackTrace).append('\n');
        return sb;
    }
}
