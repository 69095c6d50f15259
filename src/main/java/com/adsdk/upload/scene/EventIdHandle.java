/*
 * Debug aid that collects each distinct log_type value it sees and logs the running count when a
 * new one appears; printEvent dumps the whole set.
 */
package com.adsdk.upload.scene;

import android.util.Log;

import com.adsdk.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class EventIdHandle {

    final static String TAG = "EventIdHandle";
    static final String BI_LOG_TYPE = "log_type";
    static boolean isDebug;
    static Set<String> eventIds = new HashSet<>();
    static {
        if ("release".equals("debug")) {
            isDebug = true;
        }
    }

    public static void handleEventId(String key, String id) {
        // Keys other than log_type and ids already in the set are ignored, so the count grows only
        // for new event types, and only when isDebug is set.
        if (isDebug && BI_LOG_TYPE.equals(key) && !eventIds.contains(id)) {
            eventIds.add(id);
            LogUtil.d(TAG, BI_LOG_TYPE + ": " + id + " count: " + eventIds.size());
        }
    }

    public static void printEvent(){
        Log.d(TAG,eventIds.toString());
    }
}
