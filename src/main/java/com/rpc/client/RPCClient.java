/*
 * Sets up the BI SDK with a single RPCProvider that is first passed to ProviderFactory.init and
 * then registered on the BIAgentAPI singleton.
 */
package com.rpc.client;

import android.content.Context;

import com.bi.client.BIAgentAPI;
import com.bi.client.BIConfig;
import com.bi.client.provider.ProviderFactory;

public final class RPCClient {

    /**
     * init BI SDK
     *
     * @param config  BIConfig
     */
    public static void init(Context context, BIConfig config) {
        RPCProvider provider = new RPCProvider();
        ProviderFactory.init(context, config, provider);
        BIAgentAPI.getInstance().setProvider(provider);
    }

}
