/*
 * Holds the names for the common_bi database and the row models that move between BIDBUtils,
 * DBManager and the tables. API_VERSION maps the int kept in the apiVersion column to an enum and
 * back. ExtendModel carries one extend row, and BIModel carries one bi record together with fields
 * used only in memory.
 */
package com.bi.server.db;

import android.os.IBinder;

import java.util.List;

/**
 * Database file, table and column names that the table classes build their SQL from. The id
 * columns of all three tables are named "id", and extend and bi_config both name their payload
 * column "json".
 */
public class BIConstants {
    public static final String DB_NAME = "common_bi.db"; //数据库名
    public static final int DB_VERSION = 1; //DB版本
    public static final String TABLE_BI = "bi"; //当前支持数据库表
    public static final String BI_ID = "id";
    public static final String BI_URL = "url";
    public static final String BI_STRATEGY = "strategy"; //发送策略
    public static final String BI_API_VERSION = "apiVersion";
    public static final String BI_APPENDER = "appender";
    public static final String BI_JSON = "json";
    public static final String TABLE_EXTEND = "extend"; //扩展表
    public static final String EXTEND_ID = "id";
    public static final String EXTEND_KEY = "extendKey";
    public static final String EXTEND_JSON = "json";  //扩展表json串
    public static final String TABLE_CONFIG = "bi_config";
    public static final String CONFIG_ID = "id";
    public static final String CONFIG_KEY = "configKey";
    public static final String CONFIG_JSON = "json";

    /**
     * Names the three apiVersion codes 0, 1 and 2 that are kept as plain ints.
     */
    public enum API_VERSION {
        BISDK_DEF(0),
        BISDK_1(1),
        BISDK_2(2),
        ;

        /**
         * The constructor sets code, but neither getVersion nor getCode reads it, so the two
         * switches are the mapping that is actually used.
         */
        private int code;

        API_VERSION(int code) {
            this.code = code;
        }

        /**
         * Any code other than 0 or 1 maps to BISDK_2, so getVersion never returns null. For example,
         * getVersion(7) gives BISDK_2, and getCode of that gives 2, so unknown codes do not
         * round-trip.
         */
        public static API_VERSION getVersion(int kind) {
            switch (kind) {
                case 0:
                    return BISDK_DEF;
                case 1:
                    return BISDK_1;
                case 2:
                    return BISDK_2;
                default:
                    // Falling back to a value instead of throwing means any stored int, including
                    // negative ones, yields a version.
                    return BISDK_2;
            }
        }

        /**
         * When adding a constant, keep this switch, getVersion and the constructor codes in step. A
         * null argument throws NullPointerException at the switch.
         */
        public static int getCode(API_VERSION t) {
            switch (t) {
                case BISDK_DEF:
                    return 0;
                case BISDK_1:
                    return 1;
                case BISDK_2:
                    return 2;
                default:
                    // Reached only if a constant is added without a case here, and such a constant
                    // would then report code 2.
                    return 2;
            }
        }
    }

    /**
     * One extend row. As with ConfigModel, id stays 0 after construction and after reads through
     * ExtendTable.
     */
    public static class ExtendModel {
        public int id;
        public String extendKey;
        public String json;

        /**
         * Both values are stored as given, null included.
         */
        public ExtendModel(String extendKey, String json) {
            this.extendKey = extendKey;
            this.json = json;
        }
    }

    /**
     * One bi record. BITable stores only url, strategy, apiVersion, appender and json. postJson,
     * urgent, timestamp, ids and binder exist only in memory. Fields that a constructor does not
     * set stay 0, false or null.
     */
    public static class BIModel {
        /**
         * Only the two constructors that take an id set it; every other constructor leaves it 0.
         */
        public int id;
        public String url;
        public String json;
        public int strategy;
        public int appender;
        public String postJson;
        public boolean urgent;
        public long timestamp;
        public List<String> ids;
        public int apiVersion;
        public IBinder binder;

        /**
         * Leaves strategy, appender and apiVersion at 0, and getVersion maps that apiVersion to
         * BISDK_DEF.
         */
        public BIModel(String url, String json) {
            this.url = url;
            this.json = json;
        }

        public BIModel(int id, String url, String json) {
            this.id = id;
            this.url = url;
            this.json = json;
        }

        /**
         * The only constructor that fills id along with every stored column, so it matches one
         * full row as read back.
         */
        public BIModel(int id, String url, String json, int strategy, int appender, int apiVersion) {
            this.id = id;
            this.url = url;
            this.json = json;
            this.strategy = strategy;
            this.appender = appender;
            this.apiVersion = apiVersion;
        }

        public BIModel(String url, String json, long timestamp) {
            this.url = url;
            this.json = json;
            this.timestamp = timestamp;
        }

        /**
         * Sets postJson and apiVersion, but strategy stays 0 and urgent stays false.
         */
        public BIModel(String url, String json, int appender, String postJson, int apiVersion) {
            this.url = url;
            this.json = json;
            this.appender = appender;
            this.postJson = postJson;
            this.apiVersion = apiVersion;
        }

        /**
         * Same as the five-argument form plus strategy and urgent; timestamp stays 0 and binder
         * stays null.
         */
        public BIModel(String url, String json, int strategy, int appender, String postJson, boolean urgent, int apiVersion) {
            this.url = url;
            this.json = json;
            this.strategy = strategy;
            this.appender = appender;
            this.postJson = postJson;
            this.urgent = urgent;
            this.apiVersion = apiVersion;
        }

        /**
         * The only constructor that sets binder; postJson stays null here.
         */
        public BIModel(String url, String json, long timestamp, int strategy, int appender, boolean urgent, int apiVersion, IBinder binder) {
            this.url = url;
            this.json = json;
            this.timestamp = timestamp;
            this.strategy = strategy;
            this.appender = appender;
            this.urgent = urgent;
            this.apiVersion = apiVersion;
            this.binder = binder;
        }
    }
}
