/*
 * Formats epoch milliseconds, or the current time, as local date-time text.
 */
package com.zenvoria.bjdkj.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Comment times: both methods use the same format. */
public class TimeUtils {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A null millis throws NullPointerException when it is unboxed.
	 */
	public static String LongToTime(Long millis) {
		// A new SimpleDateFormat is made for each call, because one instance shared across threads
		// isn't thread-safe.
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date(millis));
	}

	public static String getTime() {
		return LongToTime(System.currentTimeMillis());
	}
}
