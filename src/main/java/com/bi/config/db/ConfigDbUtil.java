/*
 * Stores and reads the configuration JSON in the bi_config table of common_bi.db through
 * DBManager.
 */
package com.bi.config.db;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class ConfigDbUtil {
    public static void saveConfig(String config) {
        // Null or empty config is dropped, so no blank row is written.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        Log.d("ConfigDbUtil", "config = " + config);

        ConfigDefine.ConfigModel model = new ConfigDefine.ConfigModel(ConfigDefine.CONFIG_TABLE_COLUMN_KEY, config);
        List<ConfigDefine.ConfigModel> list = getConfig();
        // If any row exists, the stored json is updated on the fixed configKey; otherwise a row is
        // inserted, which keeps a single row for that key.
        if (null != list && list.size() > 0) {
            DBManager.getInstance().updateDbData(ConfigDefine.BI_DB_NAME, ConfigDefine.CONFIG_TABLE_NAME, model);
        } else {
            DBManager.getInstance().saveDbData(ConfigDefine.BI_DB_NAME, ConfigDefine.CONFIG_TABLE_NAME, model);
        }
    }

    public static List<ConfigDefine.ConfigModel> getConfig() {
        // Returns whatever the table's bound callback yields, or null if no callback is bound.
        return (List<ConfigDefine.ConfigModel>) DBManager.getInstance().queryDbValue(ConfigDefine.BI_DB_NAME, ConfigDefine.CONFIG_TABLE_NAME, null);
    }
}
