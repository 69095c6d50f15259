/*
 * Collects the distinct log_type values seen in event maps and logs a running count, as a debug
 * aid gated by debugEnabled.
 */
package com.adsdk.bilog.proxy;

import android.util.Log;

import com.adsdk.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class EventIdHandler {
  final static String TAG = "EventIdHandle";
  final static String LOG_TYPE_KEY = "log_type";

  static Set<String> eventIds = new HashSet<>();
  static boolean debugEnabled = false;
  static {
    // the build type is fixed to release, so tracking stays off
    if ("debug".equals("release")) {
      debugEnabled = true;
    }
  }

  public static void recordEventId(String key, String value) {
    if (!debugEnabled) {
      return;
    }
    // Only the log_type key is tracked. Other keys and repeated values are ignored, so the count
    // rises by one for each new event type.
    if (LOG_TYPE_KEY.equals(key) && !eventIds.contains(value)) {
      eventIds.add(value);
      LogUtil.d(TAG, LOG_TYPE_KEY + ": " + value + " count: " + eventIds.size());
    }
  }

  public static void dumpEventIds() {
    Log.d(TAG, eventIds.toString());
  }
}
