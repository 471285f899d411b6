/*
 * Writes a crash report for a throwable to external log storage and groups repeats of the same
 * crash in one file. save turns the throwable and its causes into stack-trace text. It hashes that
 * text, with source locations stripped, to name the file. It reads the earlier occurrence count
 * from the file's first line, then deletes the file and rewrites it with a snapshot carrying the
 * new count and the current time.
 */
package com.netease.neliveplayerdemo.util.crash;

import android.content.Context;
import android.text.TextUtils;

import com.netease.neliveplayer.util.storage.StorageType;
import com.netease.neliveplayer.util.storage.StorageUtil;
import com.netease.neliveplayer.util.string.MD5;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

class CrashSaver {

	/**
	 * alreadyFinish is only passed on to the snapshot. The method writes nothing when external
	 * storage is missing or the hash is empty, and prints rather than rethrows the failures it
	 * catches.
	 */
	public static final void save(Context context, Throwable t,
			boolean alreadyFinish) {
		if (!StorageUtil.isExternalStorageExist()) {
			return;
		}
		// get exception info
		String stackTrace = "";
		PrintWriter writer = null;
		Writer result = null;
		try {
			result = new StringWriter();
			writer = new PrintWriter(result);
			// The resulting text holds t's own trace, followed by the trace of each cause in turn
			// down the chain.
			t.printStackTrace(writer);
			Throwable cause = t.getCause();
			while (cause != null) {
				cause.printStackTrace(writer);
				cause = cause.getCause();
			}
			stackTrace = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				try {
					result.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (writer != null) {
				writer.close();
			}
		}
		// the file name ignores deeper information
		// com.a.b.c(A.java:1) ==> com.a.b.c
		String md5 = MD5.getStringMD5(stackTrace.replaceAll("\\([^\\(]*\\)", ""));
		// Because the parenthesized locations are stripped before hashing, the same call path
		// gives the same hash even when line numbers shift, so a repeat crash reuses one file.
		if (TextUtils.isEmpty(md5)) {
			return;
		}
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();
		String time = sd.format(currentTime);
		BufferedWriter bw = null;
		try {
			File crashFile = new File(StorageUtil.getWritePath(md5
					+ ".crashlog", StorageType.TYPE_LOG));
			// Count is 1 for a new file, and a first line such as "count: 3" makes it 4. An empty,
			// unreadable or unparsable first line leaves it at 1, because the exception is caught.
			int count = 1;
			File parentFile = crashFile.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			if (crashFile.exists()) {
				// 取出已有的count数
				LineNumberReader countReader = null;
				try {
					countReader = new LineNumberReader(new FileReader(crashFile));
					String firstLine = countReader.readLine();
					if (firstLine.startsWith("count")) {
						int start = firstLine.indexOf(":");
						if (start != -1) {
							start ++;
							String countStr = firstLine.substring(start);
							if (countStr != null) {
								count = Integer.parseInt(countStr.trim());
								count++;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (countReader != null) {
						// 取完count值后删除文件重新写，因为count的字符数是不固定的，所以没法插入或则删除。
						try {
							countReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				crashFile.delete();
			}
			// The old file was deleted above, so the append-mode writer starts on an empty file
			// and ends up holding only this snapshot.
			crashFile.createNewFile();
			bw = new BufferedWriter(new FileWriter(crashFile, true));
			StringBuilder sb = CrashSnapshot.snapshot(context, alreadyFinish,
					time, stackTrace, count);
			bw.append(sb);
			bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
