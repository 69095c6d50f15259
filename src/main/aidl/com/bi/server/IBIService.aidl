package com.bi.server;

// The BI service's binder interface: what BIService hands to the apps that bind it.
interface IBIService {
    void postBI(String url, int strategy, int apiVersion, int appender, String json);

    void postBeatBI(IBinder binder, String url, int strategy, int apiVersion, int appender, long beatTime, String json);

    void addHttpHeader(String key, String value);

    void registerKey(String key);

    void addExtendData(String key, String name, String json);

    void cleanExtendData(String key, String name);

    void cleanExtend(String key);

    String getExtend(String key);

    void removeExtend();

    void config(boolean useDomain, boolean isUseNetConfigServer, String domainServer, String testDomainServer);

    void configAll(boolean useDomain, boolean isUseNetConfigServer, String domainServer, String testDomainServer,
            String configServer, String envServer, String domainKey, String configDomainKey, String platform);
}
