/*
 * Holds the BI module's settings as public mutable fields on one shared object. The constructor
 * sets the defaults. ConfigManager.applyConfig later overwrites the count, interval, strategies
 * and error-log switch from the remote config. The appenders read the URLs and flags on every
 * send. The HEADER_ and SIGN_ constants are the header names and values that HttpAppender adds to
 * signed uploads.
 */
package com.adsdk.bi.server.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置信息
 *
 */
public class ConfigSettings {
    /***** sp的配置对应 *******/
    public static final String KEY_TEST_SERVER_IS_CHECKED = "KEY_TEST_SERVER_IS_CHECKED";//isChecked
    public static final String KEY_TEST_SERVER_CHECK_RESULT = "KEY_TEST_SERVER_CHECK_RESULT";// checkResult

    /***** 上传日志的Header对应 *******/
    //sign方式
    public static final String HEADER_SIGN_VERSION = "log-sign-version";
    public static final String SIGN_VERSION = "1.0";
    public static final String HEADER_SIGN_METHOD = "log-sign-method";
    public static final String SIGN_METHOD = "md5";

    public static final String HEADER_SIGN_VALUE = "log-sign-value";
    public static final String HEADER_SIGN_TS = "log-sign-ts";
    public static final String HEADER_HOST = "Host";
    public static final String HEADER_SERVER_IP = "ServerIP";


    /****** 日志格式相关的键 *************/
    public static final String KEY_LOGS = "logs";
    public static final String KEY_LOG_FORMAT_VERSION = "log_format_version";
    public static final String KEY_BASE_INFO = "base_info";

    public String tag = "";
    /**
     * Prefixed to the timestamp and body when HttpAppender computes the MD5 sign value.
     */
    public String signSecret = "YOUR_SIGN_SECRET";
    /**
     * Replaced by the remote logMaxCount, which can become 0 when the remote biStrategy omits it.
     */
    public int logMaxCount = 10;
    public int logScheduleIntervalMs = 5 * 60 * 1000;//5 minutes
    /**
     * Outer key is the strategy name, inner key is the group name; replaced as a whole by
     * ConfigManager.
     */
    public Map<String, Map<String, List<String>>> logStrategies;
    /**
     * Sent only by JsonPostAppender; it starts empty.
     */
    public Map<String, String> requestHeaders;

    public String serverName;
    /**
     * Used by HttpAppender ahead of the entry's URL when non-empty, and by the other appenders
     * only when the entry's URL is empty.
     */
    public String configLogServerUrl;
    /**
     * Overrides every other URL in all appenders while testServerEnabled is true.
     */
    public String testLogServerUrl;
    /**
     * 获取配置的地址
     */
    public String testConfigServerUrl;
    public String configToken;
    public String opInfoPath;
    public String configPath;

    public boolean debugEnabled;
    public boolean testServerEnabled;
    /**
     * Has effect in HttpAppender only when testServerEnabled is false.
     */
    public boolean useDomain;
    /**
     * When false, ConfigManager.fetchConfig returns without loading the remote config, so the
     * defaults here stay in force.
     */
    public boolean configEnabled;
    public boolean reportEnabled;
    public String host;
    //use to control whether report error log
    public boolean errorLogUploadEnabled;

    /**
     * Creates empty maps, so logStrategies and requestHeaders are never null until someone assigns
     * them.
     */
    public ConfigSettings() {
        tag = "";

        logStrategies = new HashMap<String, Map<String, List<String>>>();
        requestHeaders = new HashMap<String, String>();

        serverName = "";
        configLogServerUrl = "http://log.example/log/YOUR_LOG_KEY";
        testLogServerUrl = "http://test-log.example/log/YOUR_LOG_KEY";
        testConfigServerUrl = "http://test-config.example/env";
        configToken = "";
        opInfoPath = "opinfo";
        configPath = "biconfig";

        debugEnabled = false;
        testServerEnabled = false;
        useDomain = true;
        configEnabled = true;
        reportEnabled = true;
    }
}
