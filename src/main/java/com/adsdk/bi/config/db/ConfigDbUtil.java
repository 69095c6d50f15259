/*
 * Persists the latest configuration string as a row under the fixed key "configKey" through
 * DbManager. saveConfig ignores null or empty input. It updates when loadConfigs finds any row and
 * inserts otherwise, so repeated saves keep rewriting that keyed row.
 */
package com.adsdk.bi.config.db;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class ConfigDbUtil {
    public static void saveConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        Log.d("ConfigDbUtil", "config = " + config);
        DbConstants.ConfigRecord configRecord = new DbConstants.ConfigRecord("configKey", config);
        List<DbConstants.ConfigRecord> records = loadConfigs();
        if (records != null && records.size() > 0) {
            DbManager.getInstance().update(DbConstants.dbName, DbConstants.tableName, configRecord);
        } else {
            DbManager.getInstance().insert(DbConstants.dbName, DbConstants.tableName, configRecord);
        }
    }

    public static List<DbConstants.ConfigRecord> loadConfigs() {
        // Returns null when no handler is registered for this database and table pair.
        return (List<DbConstants.ConfigRecord>) DbManager.getInstance().query(DbConstants.dbName, DbConstants.tableName, null);
    }
}
