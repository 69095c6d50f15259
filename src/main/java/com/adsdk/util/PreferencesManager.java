/*
 * Wraps one private SharedPreferences file behind a lazily created singleton and stores or reads
 * String, Boolean and Integer values by key. init must be called with a Context before saveData or
 * getData, since both use the preferences object it opens.
 */
package com.adsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存信息
 */

public class PreferencesManager {

    public static final String SPF_KEY_SUID = "spf_key_suid";

    private static PreferencesManager mInstance = null;
    private SharedPreferences mShared;

    public static PreferencesManager getInstance() {
        if (mInstance == null) {
            mInstance = new PreferencesManager();
        }
        return mInstance;
    }

    public void init(Context context) {
        mShared = context.getApplicationContext().getSharedPreferences("moretv_ad_sdk_preference_info", Context.MODE_PRIVATE);
    }

    public void saveData(String key, Object value) {
        if (value instanceof String) {
            // commit writes synchronously on the calling thread. Values of any type other than the
            // three handled are dropped without error.
            mShared.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            mShared.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            mShared.edit().putInt(key, (Integer) value).commit();
        }
    }

    /**
     * The type of defValue chooses the getter, so the default must match the stored type. A
     * default of any other type, including null, returns null.
     */
    public Object getData(String key, Object defValue) {
        if (defValue instanceof String) {
            return mShared.getString(key, (String) defValue);
        } else if (defValue instanceof Boolean) {
            return mShared.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return mShared.getInt(key, (Integer) defValue);
        }
        return null;
    }
}
