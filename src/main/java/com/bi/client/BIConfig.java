/*
 * Holds BI client settings and is built through Builder, whose setters store a value and return
 * the builder for chaining. build() first derives rootSite from the API version and, unless turned
 * off, writes four fixed signing headers into the header map; the constructor then copies every
 * field. AgentHock.init receives the resulting config and hands it to the provider.
 */
package com.bi.client;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BIConfig {

    /**
     * Keys of the BISDK_2 root JSON template that build() writes into rootSite.
     */
    static final String FORMAT_LOGS = "logs";
    static final String FORMAT_BASEINFO = "base_info";
    static final String FORMAT_LOGFORMATVERSION = "log_format_version";



    /**
     * The builder's map itself, not a copy, so later changes to either show in both.
     */
    public final Map<String, String> httpHeader;


    public final String rootSite;

    /**
     * Not final, unlike the other fields, so it can be reassigned after construction.
     */
    public String baseInfo;

    public final String registerKey;

    public final int appenderStrategy;

    public final API_VERSION apiVersion;

    public final boolean isUseDomain;

    public final boolean isUseNetConfigServer;


    public final String biServer;
    public final String testBiServer;
    public final String configServer;
    public final String envServer;
    public final String domainKey;
    public final String configDomainKey;
    public final String platForm;


    public enum API_VERSION {
        /**
         * bi默认版本
         */
        BISDK_DEF,

        /**
         * bi sdk版本1
         */
        BISDK_1,
        /**
         * bi sdk版本2，采用标准的bi数据结构
         */
        BISDK_2;


        /**
         * Maps BISDK_DEF, BISDK_1 and BISDK_2 to 0, 1 and 2; a null argument throws
         * NullPointerException at the switch.
         */
        public static int getVersion(API_VERSION v) {

            switch (v) {

                case BISDK_DEF:
                    return 0;

                case BISDK_1:
                    return 1;

                case BISDK_2:
                    return 2;

                // All three constants have their own case, so this branch is not taken with the
                // current enum.
                default:
                    return 2;

            }

        }

    }

    /**
     * Copies references only; the builder's isUseDefaultHttpHeader flag has already been applied
     * by build() and is not kept.
     */
    public BIConfig(Builder builder) {

        this.httpHeader = builder.httpHeader;
        this.rootSite = builder.rootSite;
        this.baseInfo = builder.baseInfo;
        this.registerKey = builder.registerKey;
        this.appenderStrategy = builder.appenderStrategy;
        this.apiVersion = builder.apiVersion;
        this.isUseDomain = builder.isUseDomain;
        this.isUseNetConfigServer = builder.isUseNetConfigServer;


        this.biServer = builder.biServer;
        this.testBiServer = builder.testBiServer;
        this.configServer = builder.configServer;
        this.envServer = builder.envServer;
        this.domainKey = builder.domainKey;
        this.configDomainKey = builder.configDomainKey;


        this.platForm = builder.platForm;
    }


    /**
     * bi config builder 构建者
     */
    public static class Builder {

        private Map<String, String> httpHeader;
        /**
         * When true, build() adds the four log-sign headers to httpHeader.
         */
        private boolean isUseDefaultHttpHeader = true;
        private String rootSite;
        private String registerKey = "YOUR_REGISTER_KEY";
        private int appenderStrategy = 0;
        /**
         * BISDK_2 by default, so build() replaces rootSite unless apiVersion is changed to
         * BISDK_1.
         */
        private API_VERSION apiVersion = API_VERSION.BISDK_2;
        private String baseInfo;
        private boolean isUseDomain = true;
        private boolean isUseNetConfigServer = true;

        /**
         * Server and key strings default to empty, not null, unless a setter is given null.
         */
        private String biServer = "";
        private String testBiServer = "";
        private String configServer = "";
        private String envServer = "";
        private String domainKey = "";
        private String configDomainKey = "";
        private String platForm = "";


        public Builder() {

            // Starts with an empty map so build() can add the default headers without any header
            // call.
            httpHeader = new HashMap<>();


        }


        /**
         * 设置网络连接头
         *
         * @param header http 客户端连接头
         * @return
         */
        public Builder addHttpHeader(Map<String, String> header) {

            // Replaces the map rather than merging into it; the caller's map then receives the
            // default headers in build(), and a null map makes build() throw NullPointerException
            // while default headers are on.
            this.httpHeader = header;
            return this;

        }

        public Builder useDefaultHttpHeader(boolean isUse) {

            this.isUseDefaultHttpHeader = isUse;
            return this;

        }


        /**
         * 根站点
         *
         * @param url 域名路径
         * @return
         */
        public Builder rootSite(String url) {

            // Kept only for BISDK_1; build() overwrites it for BISDK_2 and BISDK_DEF.
            this.rootSite = url;
            return this;

        }

        /**
         * 发送bi 需要用到的秘钥
         *
         * @param key
         * @return
         */
        public Builder registerKey(String key) {

            this.registerKey = key;
            return this;

        }


        /**
         * 客户端使用的bi版本
         *
         * @param version sdk version
         * @return
         */
        public Builder apiVersion(API_VERSION version) {

            this.apiVersion = version;
            return this;

        }


        /**
         * 设置默认的baseinfo
         *
         * @param baseInfo
         * @return Builder
         */
        public Builder baseInfo(String baseInfo) {

            this.baseInfo = baseInfo;
            return this;

        }


        /**
         * 设置 bi 发送策略
         *
         * @param strategy
         * @return
         */
        public Builder appenderStrategy(int strategy) {

            this.appenderStrategy = strategy;
            return this;

        }


        /**
         * 设置是否使用domain
         *
         * @param isUse
         * @return
         */
        public Builder useDomain(boolean isUse) {

            this.isUseDomain = isUse;
            return this;

        }


        /**
         * 设置是否从网络请求获取服务器地址
         *
         * @param isUse
         * @return
         */
        public Builder useNetConfigServer(boolean isUse) {

            this.isUseNetConfigServer = isUse;
            return this;

        }


        /**
         * 设置正式环境bi域名
         *
         * @param value
         * @return
         */
        public Builder biServer(String value) {

            this.biServer = value;
            return this;
        }


        /**
         * 设置测试环境bi域名
         *
         * @param value
         * @return
         */
        public Builder testBiServer(String value) {

            this.testBiServer = value;
            return this;
        }

        /**
         * 设置正式配置中心
         *
         * @param value
         * @return
         */
        public Builder configServer(String value) {

            this.configServer = value;
            return this;
        }


        /**
         * 设置 环境服务器
         *
         * @param value
         * @return
         */
        public Builder envServer(String value) {

            this.envServer = value;
            return this;
        }


        /**
         * @param domainKey
         * @return
         */
        public Builder domainKey(String domainKey) {

            this.domainKey = domainKey;

            return this;

        }

        /**
         * @param domainKey
         * @return
         */
        public Builder configDomainKey(String domainKey) {

            this.configDomainKey = domainKey;

            return this;

        }

        public Builder platForm(String platform) {

            this.platForm = platform;

            return this;

        }


        public BIConfig build() {


            //BISDK_2 版本采用标准的bi数据结构，放在rootSite之中，然后传入
            JSONObject rootInfo = new JSONObject();
            // For example, BISDK_2 sets rootSite to a JSON string with logs as an empty object,
            // base_info as "" and log_format_version as "03"; BISDK_DEF sets it to {}; BISDK_1
            // keeps the value given to rootSite().
            switch (this.apiVersion) {

                case BISDK_2:

                    try {

                        rootInfo.put(FORMAT_LOGS, new JSONObject());
                        rootInfo.put(FORMAT_BASEINFO, "");
                        rootInfo.put(FORMAT_LOGFORMATVERSION, "03");

                    } catch (JSONException e) {

                        // A failed put is only printed; rootSite still gets whatever was added
                        // before it.
                        e.printStackTrace();

                    }


                    this.rootSite = rootInfo.toString();
                    break;

                case BISDK_DEF:

                    this.rootSite = rootInfo.toString();
                    break;

                default:
                    break;

            }


            // Runs on every build() call, so building twice from one builder puts the same keys
            // again, leaving one entry per key.
            if (isUseDefaultHttpHeader) {

                httpHeader.put("log-sign-method", "md5");
                httpHeader.put("log-sign-version", "1.0");
                httpHeader.put("log-sign-ts", "12311");
                httpHeader.put("log-sign-value", "12333");

            }

            // The new config shares this builder's header map, so a later build() or header change
            // on the builder also alters this config's headers.
            return new BIConfig(this);


        }


    }


}
