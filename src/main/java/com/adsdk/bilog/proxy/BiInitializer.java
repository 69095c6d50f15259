/*
 * Builds the logging configuration and starts the RPC client with it, which creates the provider
 * that uploads events.
 */
package com.adsdk.bilog.proxy;

import android.content.Context;

import com.adsdk.bi.agent.LogConfig;
import com.adsdk.d.rpc.RpcClient;

public class BiInitializer {

  public static void init(Context context) {

    LogConfig.LogConfigBuilder configBuilder = new LogConfig.LogConfigBuilder();
    // 2 << 1 evaluates to 4. RpcProvider later passes this flags value to every BIApi.postBI call.
    configBuilder.setFlags(2 << 1)
            .setCacheEnabled(true)
            .setDeviceId("http://log.example/log/YOUR_APP_KEY")
            .setChannel("http://test-log.example/log/YOUR_APP_KEY")
            .setAppVersion("http://config.example/config/YOUR_APP_KEY")
            .setPackageName("http://env.example/env")
            .setSdkVersion("biconfig")
            .setRegion("opinfo")
            .setBuildNumber("adsdk")
            .setUploadEnabled(true);

    RpcClient.start(context, configBuilder.build());

    postInit();
  }

  public static void postInit() {
  }
}
