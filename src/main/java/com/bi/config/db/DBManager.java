/*
 * Keeps one process-wide manager that owns a single DBHelper and a map from database-and-table
 * keys to SqLiteCallback handlers. registerDatabase must run before any data call, because every
 * call passes mDBHelper to the bound callback. The save, query, delete and update methods look up
 * the callback and delegate to it.
 */
package com.bi.config.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DBManager {
    private static DBManager mInstance;
    private DBHelper mDBHelper;
    /**
     * Each key joins dbName, an underscore and tableName: common_bi.db and bi_config give
     * common_bi.db_bi_config.
     */
    private Map<String, SqLiteCallback> mKeyTableMap = new HashMap<String, SqLiteCallback>();

    public static DBManager getInstance() {
        if(mInstance == null) {
            mInstance = new DBManager();
        }

        return mInstance;
    }

    public void registerDatabase(Context context, String dbName, int version, SQLiteCreateOrOnUpgradeListener listener) {
        // Each call replaces the helper, so every bound callback works on the database registered
        // last. In later calls, dbName only selects the callback.
        mDBHelper = new DBHelper(context, dbName, null, version, listener);
    }

    public void bindSqLiteStorage(String dbName, String tableName, SqLiteCallback callback) {
        mKeyTableMap.put(dbName + "_"+tableName, callback);
    }

    public boolean saveDbData(String dbName, String tableName, Object obj) {
        boolean result = false;

        SqLiteCallback callback = getCurrentCallback(dbName, tableName);
        if(callback != null) {
            // Because result starts as false, the OR yields the callback's own answer; an unbound
            // table gives false.
            result = result | callback.onAdd(mDBHelper, tableName, obj);
        }

        return result;
    }

    public Object queryDbValue(String dbName, String tableName, Object obj) {
        SqLiteCallback callback = getCurrentCallback(dbName, tableName);
        if(callback != null) {
            return callback.onQuery(mDBHelper, tableName, obj);
        }

        return null;
    }

    public boolean deleteDbValue(String dbName, String tableName, Object obj) {
        boolean result = false;

        SqLiteCallback callback = getCurrentCallback(dbName, tableName);
        if(callback != null) {
            result = result | callback.onDelete(mDBHelper, tableName, obj);
        }

        return result;
    }

    public boolean updateDbData(String dbName, String tableName, Object obj) {
        boolean result = false;

        SqLiteCallback callback = getCurrentCallback(dbName, tableName);
        if(callback != null) {
            result = result | callback.onUpdate(mDBHelper, tableName, obj);
        }

        return result;
    }

    private SqLiteCallback getCurrentCallback(String dbName, String tableName) {
        return mKeyTableMap.get(dbName + "_" + tableName);
    }

}
