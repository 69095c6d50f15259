/*
 * Saves and reads String, Boolean and Integer values in one private preferences file through a
 * lazily created shared instance. init must run before put or get, because prefs stays null until
 * then. Both put and get choose the typed call from the runtime type of the value or default
 * passed in.
 */
package com.adsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    private static SharedPrefsHelper instance;
    private SharedPreferences prefs;
    public static final String SUID_KEY = "spf_key_suid";
    private static final String SPF_NAME = "moretv_ad_sdk_preference_info";

    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }

        return instance;
    }

    public void init(Context context) {
        // The application context is used, so the handle is not tied to the caller's context.
        prefs = context.getApplicationContext().getSharedPreferences(SPF_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * A value of any other type, or null, is silently not stored.
     */
    public void put(String key, Object value) {
        if (value instanceof String) {
            // commit writes synchronously on the calling thread.
            prefs.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            prefs.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            prefs.edit().putInt(key, (Integer) value).commit();
        }
    }

    /**
     * The default's type picks the getter, so get(SUID_KEY, "none") returns "none" until a string
     * is put. A null or Long default returns null.
     */
    public Object get(String key, Object defaultValue) {
        Object result = null;
        if (defaultValue instanceof String) {
            result = prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            result = prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = prefs.getInt(key, (Integer) defaultValue);
        }
        return result;
    }
}
