/*
 * Static in-process entry points that forward straight to the BIManager singleton. init must run
 * before either config overload, because initConfig hands the manager's context to BIConfigManager
 * when the net config server is used.
 */
package com.bi.server;

import android.content.Context;

/**
 * 用于向服务端写入BI数据
 */
public class BIServiceRPC {

    public static void init(Context context, String platform) {
        BIManager.getInstance().init(context, platform);
    }

    /**
     * The output argument fills the apiVersion slot of postBi.
     */
    public static void postBI(String url, int strategy, int output, int appender, String json) {
        BIManager.getInstance().postBi(url, strategy, output, appender, json);
    }

    public static void addHttpHeader(String key, String value) {
        BIManager.getInstance().addHttpHeader(key, value);
    }

    public static void config(boolean useDomain, boolean isUseNetConfigServer,
                              String domainServer, String testDomainServer) {
        BIManager.getInstance().initConfig(useDomain, isUseNetConfigServer, domainServer, testDomainServer);
    }

    public static void config(boolean useDomain, boolean isUseNetConfigServer,
                              String domainServer, String testDomainServer, String configServer, String envServer,
                              String domainKey, String configDomainKey, String platform) {
        BIManager.getInstance().initConfig(useDomain, isUseNetConfigServer, domainServer, testDomainServer, configServer, envServer, domainKey, configDomainKey, platform);
    }
}
