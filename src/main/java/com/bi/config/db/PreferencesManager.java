/*
 * Process-wide holder of a private SharedPreferences file plus an in-memory string map. init must
 * run before saveStringData or getStringData is called.
 */
package com.bi.config.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferencesManager {
    private static PreferencesManager mInstance;

    public static PreferencesManager getInstance() {
        if(mInstance == null) {
            mInstance = new PreferencesManager();
        }

        return mInstance;
    }

    private SharedPreferences mShared;
    private Map<String, String> mCache = new HashMap<String, String>();

    public void init(Context context) {
        mShared = context.getApplicationContext().getSharedPreferences("bi_sdk_preference_info", Context.MODE_PRIVATE);
    }

    public void saveStringData(String key, String value) {
        // apply writes to disk asynchronously, but the new value is visible to getStringData at
        // once.
        mShared.edit().putString(key, value).apply();
    }

    public String getStringData(String key, String defValue) {
        return mShared.getString(key, defValue);
    }

    public void saveCacheData(String key, String value) {
        // Cache entries live only in memory and are lost when the process ends.
        mCache.put(key, value);
    }

    public String getCacheData(String key) {
        return mCache.get(key);
    }
}
