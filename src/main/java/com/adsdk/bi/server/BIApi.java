/*
 * Static entry points for host apps. Each call is forwarded unchanged to the BIManager singleton,
 * which holds all state: init sets the Context and storage, initConfig or initConfigFull fill in
 * the server settings, and postBI queues events.
 */
package com.adsdk.bi.server;

import android.content.Context;

/**
 * 外部调用入口
 *
 */
public class BIApi {

    /**
     * 初始化
     * @param context
     * @param platForm       平台名，为空时使用 medusa
     */
    public static void init(Context context,String platForm){
        // Call this before initConfig, because the config fetch uses the Context stored here; a
        // null or empty platForm becomes "medusa".
        BIManager.getInstance().init(context,platForm);
    }

    /**
     * 打点
     * @param logUrl       API
     * @param strategyCode 打点策略
     * @param logString    打点内容
     */
    public static void postBI(String logUrl, int strategyCode, int output, int type, String logString){
        // While immediate mode is on in BIManager, strategyCode is replaced by the immediate
        // strategy.
        BIManager.getInstance().postBI(logUrl,strategyCode,output,type,logString);
    }

    /**
     * 给httpheader中加头信息
     */
    public static void addHttpHeader(String key, String value){
    	BIManager.getInstance().addHttpHeader(key, value);
    }


    /**
     * 初始化bi配置
     * 测试和线上分离
     *
     * @param isUseDomain          是否使用Domain
     * @param isUseNetConfigServer 是否使用网络配置服
     * @param LogServerUrl         log 服务器
     */
    public static void initConfig(boolean isUseDomain, boolean isUseNetConfigServer, String LogServerUrl, String testLogServerUrl) {
        BIManager.getInstance().initConfig(isUseDomain, isUseNetConfigServer, LogServerUrl, testLogServerUrl);
    }
    
    /**
     * Empty string arguments keep the current settings instead of clearing them.
     */
    public static void initConfigFull(boolean isUseDomain, boolean isUseNetConfigServer, String LogServerUrl, String testLogServerUrl, String configToken, String testConfigServerUrl,
                                      String opInfoPath, String configPath, String platForm){
        BIManager.getInstance().initConfigFull(isUseDomain, isUseNetConfigServer, LogServerUrl, testLogServerUrl, configToken, testConfigServerUrl,
                opInfoPath, configPath, platForm);
    }
}
