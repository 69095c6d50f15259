/*
 * Names the database, table and columns used for stored configuration, plus the row model that
 * ConfigTable reads and writes.
 */
package com.bi.config.db;

public class ConfigDefine {
    public static final String BI_DB_NAME = "common_bi.db";

    public static final String CONFIG_TABLE_NAME = "bi_config";

    public static final String CONFIG_TABLE_COLUMN_ID = "id";

    public static final String CONFIG_TABLE_COLUMN_KEY = "configKey";

    public static final String CONFIG_TABLE_COLUMN_JSON = "json";

    public static class ConfigModel {
        public int id;

        public String configKey;

        public String json;

        /**
         * id is not set here and stays 0. ConfigTable neither writes it nor copies it into the
         * model.
         */
        public ConfigModel(String key, String config) {
            this.configKey = key;
            this.json = config;
        }
    }
}
