// Stand-in for the NetEase live player SDK's com.netease.neliveplayer.util.storage.StorageUtil (not
// served by any registry here), as CrashSaver uses it: whether external storage is mounted, and where a
// file of a given StorageType is written (<external storage>/neliveplayer/<type folder>/<name>).
package com.netease.neliveplayer.util.storage;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    private static final String ROOT = "neliveplayer/";

    public static boolean isExternalStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getWritePath(String fileName, StorageType type) {
        return new File(Environment.getExternalStorageDirectory(), ROOT + type.dir + fileName).getPath();
    }
}
