// Stand-in for the NetEase live player SDK's com.netease.neliveplayer.util.storage.StorageType (not
// served by any registry here): the kinds of files StorageUtil places, each in its own folder.
package com.netease.neliveplayer.util.storage;

public enum StorageType {
    TYPE_LOG("log/");

    final String dir;

    StorageType(String dir) {
        this.dir = dir;
    }
}
