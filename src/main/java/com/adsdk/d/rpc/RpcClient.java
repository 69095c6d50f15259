/*
 * Creates one RpcProvider and registers that same instance with both BiRequester and BiAgent, so
 * they share its configuration state.
 */
package com.adsdk.d.rpc;

import android.content.Context;

import com.adsdk.bi.a.remote.BiRequester;
import com.adsdk.bi.agent.BiAgent;
import com.adsdk.bi.agent.LogConfig;

public final class RpcClient {
  public static void start(Context ctx, LogConfig config) {
    RpcProvider provider = new RpcProvider();
    BiRequester.init(ctx, config, provider);
    BiAgent.getInstance().setDelegate(provider);
  }
}
