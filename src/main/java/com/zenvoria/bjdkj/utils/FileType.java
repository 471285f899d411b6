package com.zenvoria.bjdkj.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileType {

	/** A byte count as text, e.g. 1536 -> "1.50KB". */
	public static String FormetFileSize(long bytes) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024L * 1024) {
			return df.format(bytes / 1024.0) + "KB";
		} else if (bytes < 1024L * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Deletes a file, or everything inside a folder; the folder itself stays
	 * (UpdateSoftware writes into it right after).
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
					child.delete();
				}
			}
		} else {
			file.delete();
		}
	}
}
