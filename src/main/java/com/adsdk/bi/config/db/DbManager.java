/*
 * Routes insert, query, update and delete calls to DbOperations handlers registered per database
 * and table name, and always passes them the single helper built by init. getInstance lazily
 * creates one shared instance. init and registerHandler must run before any operation; otherwise
 * calls find no handler or pass a null helper.
 */
package com.adsdk.bi.config.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 数据库访问管理类
 */

public class DbManager {
    private DbHelper helper;
    private static DbManager instance;
    private Map<String, DbOperations> handlers = new HashMap<>();

    public static DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    public void init(Context context, String name, int version, DbCallback callback) {
        helper = new DbHelper(context, name,
                null, version, callback);
    }

    public void registerHandler(String dbName, String tableName, DbOperations operations) {
        // Joins the two names with an underscore, so "common_bi.db" and "bi_config" give
        // "common_bi.db_bi_config". Registering the same pair again replaces the earlier handler.
        handlers.put(dbName + "_" + tableName, operations);
    }

    public boolean insert(String dbName, String tableName, Object o) {
        DbOperations processor = findHandler(dbName, tableName);
        if (processor != null) {
            // dbName only selects the handler; every operation uses the helper opened by the most
            // recent init call.
            return processor.insert(helper, tableName, o);
        }
        return false;
    }

    public Object query(String dbName, String tableName, Object key) {
        DbOperations processor = findHandler(dbName, tableName);
        if (processor != null) {
            return processor.query(helper, tableName, key);
        }
        return null;
    }

    public boolean delete(String dbName, String tableName, Object key) {
        DbOperations processor = findHandler(dbName, tableName);
        if (processor != null) {
            return processor.delete(helper, tableName, key);
        }
        return false;
    }

    public boolean update(String dbName, String tableName, Object data) {
        DbOperations processor = findHandler(dbName, tableName);
        if (processor != null) {
            return processor.update(helper, tableName, data);
        }
        return false;
    }

    private DbOperations findHandler(String dbName, String tableName) {
        return handlers.get(dbName + "_" + tableName);
    }
}
