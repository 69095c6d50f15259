package com.adsdk.bi.server.storage;

import android.text.TextUtils;

import com.adsdk.bi.config.db.DbManager;
import com.adsdk.bi.config.db.PrefsManager;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;
import com.adsdk.bi.server.storage.DbSchema.ConfigEntry;
import com.adsdk.bi.server.storage.DbSchema.ExtendEntry;

import java.util.List;

/**
 * Static entry points that send each table's operation through DbManager under DB_NAME. The flags
 * on the LogQuery decide which read or delete runs.
 */
public class DbGateway {
    public static void insertBi(BiEntry bi) {
        DbManager.getInstance().insert(DbSchema.DB_NAME, DbSchema.TABLE_BI, bi);
    }

    /**
     * The cast assumes the LogQuery selects the count branch. A list result throws
     * ClassCastException, and a null result throws NullPointerException on unboxing.
     */
    public static int countBi(LogQuery param) {
        return (Integer) DbManager.getInstance().query(DbSchema.DB_NAME, DbSchema.TABLE_BI, param);
    }

    /**
     * queryBi and queryBiUrls make the same call. Which kind of list comes back depends only on
     * the LogQuery flags.
     */
    public static List<BiEntry> queryBi(LogQuery param) {
        return (List<BiEntry>) DbManager.getInstance().query(DbSchema.DB_NAME, DbSchema.TABLE_BI, param);
    }

    public static List<String> queryBiUrls(LogQuery param) {
        return (List<String>) DbManager.getInstance().query(DbSchema.DB_NAME, DbSchema.TABLE_BI, param);
    }

    public static void deleteBi(LogQuery param) {
        DbManager.getInstance().delete(DbSchema.DB_NAME, DbSchema.TABLE_BI, param);
    }

    public static void insertExtend(ExtendEntry extend) {
        DbManager.getInstance().insert(DbSchema.DB_NAME, DbSchema.TABLE_EXTEND, extend);
    }

    public static void updateExtend(ExtendEntry extend) {
        DbManager.getInstance().update(DbSchema.DB_NAME, DbSchema.TABLE_EXTEND, extend);
    }

    public static Object queryExtend(LogQuery param) {
        return DbManager.getInstance().query(DbSchema.DB_NAME, DbSchema.TABLE_EXTEND, param);
    }

    public static void deleteExtend(LogQuery param) {
        DbManager.getInstance().delete(DbSchema.DB_NAME, DbSchema.TABLE_EXTEND, param);
    }

    public static void insertConfig(ConfigEntry arg) {
        DbManager.getInstance().insert(DbSchema.DB_NAME, DbSchema.TABLE_CONFIG, arg);
    }

    public static void updateConfig(ConfigEntry arg) {
        DbManager.getInstance().update(DbSchema.DB_NAME, DbSchema.TABLE_CONFIG, arg);
    }

    public static Object queryConfig(LogQuery param) { return DbManager.getInstance().query(DbSchema.DB_NAME, DbSchema.TABLE_CONFIG, param); }

    public static void deleteConfig(LogQuery param) {
        DbManager.getInstance().delete(DbSchema.DB_NAME, DbSchema.TABLE_CONFIG, param);
    }

    public static void savePreference(String key, String value) {
        // An empty key or value is ignored, so a preference can never be set to "" through this
        // method.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // The value goes into the memory store first, then into persistent preferences.
        PrefsManager.getInstance().putMemory(key, value);
        PrefsManager.getInstance().putString2(key, value);
    }

    public static String getPreference(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // The memory value wins. Persistent preferences are read only when memory has nothing, and
        // "" is returned if neither has the key.
        String result = PrefsManager.getInstance().getMemory(key);
        if (TextUtils.isEmpty(result)) {
            result = PrefsManager.getInstance().getString(key, "");
        }
        return result;
    }
}
