package com.priralix.wt.untils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

	/**
	 * Clears the app's caches (internal and external cache folders) and the contents of each folder
	 * in filepaths. The signed-in user and settings stay.
	 */
	public static void cleanApplicationData(Context context, String... filepaths) {
		deleteFolderFile(context.getCacheDir().getPath(), false);
		File externalCache = context.getExternalCacheDir();
		if (externalCache != null) {
			deleteFolderFile(externalCache.getPath(), false);
		}
		if (filepaths != null) {
			for (String path : filepaths) {
				deleteFolderFile(path, false);
			}
		}
	}

	/**
	 * Deletes the file at filePath, or everything in the folder at filePath; the folder itself too
	 * when deleteThisPath is true.
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (filePath == null) {
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFolderFile(child.getPath(), true);
				}
			}
			if (deleteThisPath) {
				file.delete();
			}
		} else {
			file.delete();
		}
	}
}
