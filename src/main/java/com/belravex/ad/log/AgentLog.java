/*
 * Wraps android.util.Log under one fixed tag and puts the caller's tag in brackets before each
 * message. Each method logs only when loglevel is above its threshold.
 */
package com.belravex.ad.log;

import android.util.Log;

public class AgentLog {

	/**
	 * Public and mutable. At the default of 4, d, i, w and e print but v does not. A value of 5
	 * enables v, and 0 silences all.
	 */
	public static int loglevel = 4;

	public static void v(String tag, String msg) {
		if (AgentLog.loglevel > 4) {
			Log.v("MoretvMid-Agent", "[" + tag + "] " + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (AgentLog.loglevel > 3) {
			Log.d("MoretvMid-Agent", "[" + tag + "] " + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (AgentLog.loglevel > 2) {
			Log.i("MoretvMid-Agent", "[" + tag + "] " + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (AgentLog.loglevel > 1) {
			Log.w("MoretvMid-Agent", "[" + tag + "] " + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (AgentLog.loglevel > 0) {
			Log.e("MoretvMid-Agent", "[" + tag + "] " + msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (AgentLog.loglevel > 1) {
			// The throwable is appended through its toString with no space before "Throwable", so
			// no stack trace is logged.
			Log.w("MoretvMid-Agent", "[" + tag + "] " + msg + "Throwable " + tr);
		}
	}

}
