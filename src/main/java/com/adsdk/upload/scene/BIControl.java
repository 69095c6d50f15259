/*
 * Sets up the scene-tracking BI client: init builds a BIConfig with production and test log
 * servers, a config server, an environment-detection server and their domain keys, then passes it
 * with the Context to RPCClient.init.
 */
package com.adsdk.upload.scene;

import android.content.Context;

import com.bi.client.BIConfig;
import com.rpc.client.RPCClient;

public class BIControl {

    public static void init(Context context) {
        //初始化场景埋点
        BIConfig.Builder builder = new BIConfig.Builder();
        // Domain lookup and network-fetched config are both switched on here.
        builder.appenderStrategy(4)
                .useDomain(true)
                .biServer("http://opinfo-adp.adsdk.example/log/YOUR_BI_APP_KEY")
                .testBiServer("http://test-opinfo-adp.adsdk.example/log/YOUR_BI_APP_KEY")
                .configServer("http://biconfig-adp.adsdk.example/config/YOUR_BI_APP_KEY")
                .envServer("http://envdetect-adp.adsdk.example/env")
                .configDomainKey("biconfig")
                .domainKey("opinfo")
                .platForm("adsdk")
                .useNetConfigServer(true);
        RPCClient.init(context, builder.build());
        //处理旧bi
        handleOldBi();
    }

    public static void handleOldBi() {
    }
}
