/*
 * Level-filtered wrapper around android.util.Log. Every call passes through log, which drops
 * messages below the static level and prefixes the rest with the thread name and the caller's tag.
 */
package com.adsdk.bi.util;

import android.util.Log;

/**
 * logger
 */
public class DomainBiLogger {
	private static final String TAG = "DomainBi";

	// 级别 0~4，4 为 error
	private static int level = 3;

	private static boolean threadNameEnabled = true;

	/**
	 * 设置log级别
	 * @param level 低于该级别的log不打印
	 */
	public static void setLevel(int level) {
		DomainBiLogger.level = level;
	}

	/**
	 * 设置log中是否打印线程名
	 */
	public static void setThreadNameEnabled(boolean threadNameEnabled) {
		DomainBiLogger.threadNameEnabled = threadNameEnabled;
	}

	public static void verbose(String tag, String message) {
		log(0, tag, message, null);
	}

	public static void debug(String tag, String message) {
		log(1, tag, message, null);
	}

	public static void info(String tag, String message) {
		log(2, tag, message, null);
	}

	public static void warn(String tag, String message) {
		log(3, tag, message, null);
	}

	public static void error(String tag, String message) {
		log(4, tag, message, null);
	}

	public static void error(String tag, String message, Exception e) {
		log(4, tag, message, e);

	}

	/**
	 * 打印log
	 *
	 * @param reqLev  请求log级别
	 * @param message log内容
	 */
	private static void log(int reqLev, String tag, String message,
			Exception e) {
		// Levels run from 0 to 4. With the default of 3, debug (1) is dropped, warn (3) prints
		// through Log.d and error (4) prints through Log.e.
		if (reqLev >= level) {
			if (reqLev == 4) {
				if (e == null) {
					// The caller's tag goes into the message text, while the Android tag is always
					// DomainBi.
					Log.e(TAG, getThreadPrefix() + tag + "::" + message);
				} else {
					Log.e(TAG, getThreadPrefix() + tag + "::" + message, e);
				}
			} else {
				Log.d(TAG, getThreadPrefix() + tag + "::" + message);
			}
		}
	}

	/**
	 * 得到线程名前缀（未开启打印线程名时返回空）
	 */
	private static String getThreadPrefix() {
		// With thread names disabled this returns "", so messages start directly with the tag.
		return threadNameEnabled ? Thread.currentThread().getName() + " : " : "";
	}

}
