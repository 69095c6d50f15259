/*
 * Stores strings either persistently in a private SharedPreferences file or in an in-memory map
 * that lasts only as long as the instance. getInstance returns a lazily created shared instance.
 * init must run before putString or getString, because prefs is null until then.
 */
package com.adsdk.bi.config.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefsManager {
    private static PrefsManager instance;
    private SharedPreferences prefs;
    private Map<String, String> memoryCache;

    public PrefsManager() {
        memoryCache = new HashMap<>();
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public void init(Context context) {
        Context appCtx = context.getApplicationContext();
        // Uses the application context, so any Context passed in leads to the same preferences
        // file.
        prefs = appCtx.getSharedPreferences("bi_adsdk_sdk_preference_info", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply() writes to disk asynchronously, but the new value is visible to getString at
        // once.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putMemory(String key, String value) {
        memoryCache.put(key, value);
    }

    public String getMemory(String key) {
        return memoryCache.get(key);
    }
}
