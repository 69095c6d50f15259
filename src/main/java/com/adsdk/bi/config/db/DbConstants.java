/*
 * Names the configuration database, its table and its columns, and defines ConfigRecord, the row
 * object passed through DbManager.
 */
package com.adsdk.bi.config.db;

public class DbConstants {
    public static final String dbName = "common_bi.db";
    public static final String tableName = "bi_config";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CONFIG_KEY = "configKey";
    public static final String COLUMN_JSON = "json";

    public static class ConfigRecord {
        public int id;
        public String configKey;
        public String json;

        /**
         * id stays at its default of 0; only the key and the JSON text are set.
         */
        public ConfigRecord(String configKey, String json) {
            this.configKey = configKey;
            this.json = json;
        }
    }
}
