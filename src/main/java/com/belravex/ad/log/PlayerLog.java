/*
 * Wraps android.util.Log under a fixed player tag and puts the caller's tag in brackets before
 * each message. The two-argument methods and the throwable variant are gated by loglevel. The
 * three-argument overloads below ignore the level.
 */
package com.belravex.ad.log;

import android.util.Log;

public class PlayerLog {

	/**
	 * At the default of 4, v is suppressed and d, i, w and e print. Set it to 5 for verbose, or 0
	 * to silence the gated methods.
	 */
	public static int loglevel = 4;

	public static void v(String tag, String msg) {
		if (PlayerLog.loglevel > 4) {
			Log.v("MoretvMid-Player", "[" + tag + "] " + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (PlayerLog.loglevel > 3) {
			Log.d("MoretvMid-Player", "[" + tag + "] " + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (PlayerLog.loglevel > 2) {
			Log.i("MoretvMid-Player", "[" + tag + "] " + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (PlayerLog.loglevel > 1) {
			Log.w("MoretvMid-Player", "[" + tag + "] " + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (PlayerLog.loglevel > 0) {
			Log.e("MoretvMid-Player", "[" + tag + "] " + msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (PlayerLog.loglevel > 1) {
			// The throwable goes in through toString, directly after the message text.
			Log.w("MoretvMid-Player", "[" + tag + "] " + msg + "Throwable " + tr);
		}
	}

	/*===	功能：自定义log输出 ===*/
	public static void i(String tag, String message, String detailsMsg) {
		// These overloads ignore loglevel and always log. They produce "[tag] message: details",
		// except that i puts a space before the colon.
		Log.i("MoretvMid-Player", "[" + tag + "]" + " " + message + " : "
				+ detailsMsg);
	}

	public static void d(String tag, String message, String detailsMsg) {
		Log.d("MoretvMid-Player", "[" + tag + "]" + " " + message + ": "
				+ detailsMsg);
	}

	public static void e(String tag, String message, String detailsMsg) {
		Log.e("MoretvMid-Player", "[" + tag + "]" + " " + message + ": "
				+ detailsMsg);
	}

	public static void v(String tag, String message, String detailsMsg) {
		Log.v("MoretvMid-Player", "[" + tag + "]" + " " + message + ": "
				+ detailsMsg);
	}

	public static void w(String tag, String message, String detailsMsg) {
		Log.w("MoretvMid-Player", "[" + tag + "]" + " " + message + ": "
				+ detailsMsg);
	}

}
