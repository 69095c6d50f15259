/*
 * Writes SDK debug messages to the platform log under the caller's tag.
 */
package com.adsdk;

import android.util.Log;

/**
 * Debug log of the SDK, written through android.util.Log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
