package com.priralix.wt.untils;

import android.content.Context;

import com.zenvoria.bjdkj.commen.CommenUrl;

import java.io.File;

public class FileUtils {

	/**
	 * The app's folder subDir under CommenUrl.rootpath, made if missing, ending in "/";
	 * "pdf" gives CommenUrl.rootpath + "pdf/", where the lecture screens look for handouts.
	 */
	public static String getImageRootPath(Context context, String subDir) {
		String path = CommenUrl.rootpath + subDir + "/";
		new File(path).mkdirs();
		return path;
	}
}
