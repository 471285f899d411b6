package com.zenvoria.bjdkj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvoria.bjdkj.commen.CommenUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

	/** Longest side, in pixels, that a picked or taken picture is scaled down to. */
	private static final int MAX_SIDE = 800;

	/** inSampleSize (a power of two) that brings the picture at path down to about MAX_SIDE. */
	public static int getZoomScale(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int scale = 1;
		while (side / (scale * 2) >= MAX_SIDE) {
			scale *= 2;
		}
		return scale;
	}

	/**
	 * Writes a scaled-down JPEG copy of the picture at path into CommenUrl.rootpath and returns the copy's
	 * path; returns path itself when the picture can't be read or the copy can't be written.
	 */
	public static String compressBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = getZoomScale(path);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(CommenUrl.rootpath);
		dir.mkdirs();
		File out = new File(dir, getCurrentTime() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			return out.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Current time as yyyyMMddHHmmss, for file names. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}
}
