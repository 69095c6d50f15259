/*
 * Static front for the module's storage. Bi and extend rows are saved, queried, updated and
 * deleted through the DBManager singleton under one database name. Base info key/value pairs go
 * through PreferencesManager, which has a memory store in front of persistent preferences. No
 * method here keeps any state of its own.
 */
package com.bi.server.db;

import android.text.TextUtils;

import com.bi.config.db.DBManager;
import com.bi.config.db.PreferencesManager;
import com.bi.server.db.BIConstants.BIModel;
import com.bi.server.db.BIConstants.ExtendModel;

import java.util.List;

/**
 * Static entry points that send each table's operation through DBManager under DB_NAME. The flags
 * on the BICondition decide which read or delete runs.
 */
public class BIDBUtils {
    /**
     * The model is handed over as it is, with no null or content check at this level.
     */
    public static void saveBi(BIModel bi) {
        DBManager.getInstance().saveDbData(BIConstants.DB_NAME, BIConstants.TABLE_BI, bi);
    }

    /**
     * The cast assumes the BICondition selects the count branch. A list result throws
     * ClassCastException, and a null result throws NullPointerException on unboxing.
     */
    public static int getBICounts(BICondition param) {
        return (Integer) DBManager.getInstance().queryDbValue(BIConstants.DB_NAME, BIConstants.TABLE_BI, param);
    }

    public static List<BIModel> getBIs(BICondition param) {
        // The cast is unchecked, so a list holding another element type fails only when an element
        // is used as a BIModel.
        return (List<BIModel>) DBManager.getInstance().queryDbValue(BIConstants.DB_NAME, BIConstants.TABLE_BI, param);
    }

    public static void deleteBIS(BICondition param) {
        DBManager.getInstance().deleteDbValue(BIConstants.DB_NAME, BIConstants.TABLE_BI, param);
    }

    public static void saveExtend(ExtendModel extend) {
        DBManager.getInstance().saveDbData(BIConstants.DB_NAME, BIConstants.TABLE_EXTEND, extend);
    }

    /**
     * Goes through updateDbData rather than saveDbData, so it works on an existing row instead of
     * adding one as saveExtend does.
     */
    public static void updateExtend(ExtendModel extend) {
        DBManager.getInstance().updateDbData(BIConstants.DB_NAME, BIConstants.TABLE_EXTEND, extend);
    }

    /**
     * Returns Object because the shape of the result depends on the flags on param; callers cast
     * it themselves.
     */
    public static Object getExtendByKey(BICondition param) {
        return DBManager.getInstance().queryDbValue(BIConstants.DB_NAME, BIConstants.TABLE_EXTEND, param);
    }

    public static void deleteExtendByKey(BICondition param) {
        DBManager.getInstance().deleteDbValue(BIConstants.DB_NAME, BIConstants.TABLE_EXTEND, param);
    }

    public static void addBaseInfo(String key, String value) {
        // An empty key or value is ignored, so a preference can never be set to "" through this
        // method.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // The value goes into the memory store first, then into persistent preferences.
        PreferencesManager.getInstance().saveCacheData(key, value);
        PreferencesManager.getInstance().saveStringData(key, value);
    }

    public static String getBaseInfo(String key) {
        if (TextUtils.isEmpty(key)) {
            // An empty or null key returns "" at once, without touching either store.
            return "";
        }
        // The memory value wins. Persistent preferences are read only when memory has nothing, and
        // "" is returned if neither has the key.
        String result = PreferencesManager.getInstance().getCacheData(key);
        if (TextUtils.isEmpty(result)) {
            // The "" default gives callers an empty string for a key that neither store holds.
            result = PreferencesManager.getInstance().getStringData(key, "");
        }
        return result;
    }
}
