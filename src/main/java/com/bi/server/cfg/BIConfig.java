/*
 * Holds the SDK's runtime settings as public mutable fields. The appenders read them directly, and
 * BIConfigManager overwrites several of them after a remote config arrives. The header names are
 * used by HttpAppender to sign BISDK_2 uploads.
 */
package com.bi.server.cfg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BIConfig {
    public static final String KEY_TEST_SERVER_CHECK_RESULT = "KEY_TEST_SERVER_CHECK_RESULT";
    public static final String KEY_TEST_SERVER_IS_CHECKED = "KEY_TEST_SERVER_IS_CHECKED";

    //BI log的格式定义
    public static final String BI_ROOT_KEY_BASEINFO = "base_info";
    public static final String BI_ROOT_KEY_LOGS = "logs";
    public static final String BI_ROOT_KEY_LOGVERSION = "log_format_version";

    //请求BI server时定义的请求头信息
    public static final String HTTP_HEAD_KEY_METHOD = "log-sign-method";
    public static final String HTTP_HEAD_KEY_METHOD_VALUE = "md5";
    public static final String HTTP_HEAD_KEY_VERSION = "log-sign-version";
    public static final String HTTP_HEAD_KEY_VERSION_VALUE = "1.0";
    public static final String HTTP_HEAD_KEY_TS = "log-sign-ts";
    public static final String HTTP_HEAD_KEY_MD5 = "log-sign-value";

    public static final String HTTP_HEAD_KEY_HOST = "Host";
    public static final String HTTP_HEAD_KEY_IP = "ServerIP";

    public String registerKey = "";//注册号

    /**
     * Prepended to the timestamp and payload to form the MD5 signature in HttpAppender.
     */
    public String securityKey = "YOUR_SECURITY_KEY";//签名加密的key

    public int maxCount = 10; //日志达到该条数后才开始装载请求队列

    public int queryLimit = 200; // rows read from the bi table at most per query

    /**
     * Stored in milliseconds. BIConfigManager sets it to logSchedule seconds times 1000, so 300
     * seconds matches this default of 300000.
     */
    public int schedule = 5 * 60 * 1000; //多久开始一次装载请求队列

    /**
     * The outer key is "logImmediately" or "logDeprecated" as filled by BIConfigManager, and the
     * inner map goes from a config key to its list of strings. BIConfigManager replaces the whole
     * map rather than merging into it.
     */
    public Map<String,Map<String,List<String>>> strategies = new HashMap<>();

    public Map<String,String> httpHeader = new HashMap<>(); //定义server请求头

    /**
     * Set from errorLogUploadSwitch and true only when that value is 1.
     */
    public boolean isUploadErrorLog;


    public String validateServer = ""; //验证服务器地址

    /**
     * HttpAppender prefers this over a record's own url. The console, file and validate appenders
     * use it only when the record has no url.
     */
    public String biServer = "http://bilog.example/log/YOUR_LOG_KEY";

    public String testBiServer = "http://test-bilog.example/log/YOUR_LOG_KEY";

    public String envServer = "http://test-biconfig.example/env";

    public String platForm; //在BI平台的注册的application name

    public String configServer = ""; //从服务器获取BI log的策略配置的server地址

    public String domainKey = "opinfo"; // 动态域名检测

    public String configDomainKey = "biconfig";// 动态域名检测

    public boolean isCheckedTestServer = false; // 是否检测过测试server

    /**
     * When true, every appender sends to testBiServer and HttpAppender skips the domain path.
     */
    public boolean isUseTestServer = false; // 使用测试服务器 默认使用上线服务器

    public boolean isUseDomain = true; // 是否使用动态域名

    public boolean isUseNetConfigServer = true; // 是否使用动态http配置

    public boolean isNetConnected = true; // 网络状态是否可用
}
