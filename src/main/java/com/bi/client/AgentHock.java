/*
 * Passes every IBinderProvider call unchanged to the provider given at construction, and lets its
 * JSONException or RemoteException reach the caller. BIAgentAPI wraps each provider it receives in
 * one of these before using it.
 */
package com.bi.client;

import android.content.Context;
import android.os.RemoteException;

import com.bi.client.model.BINode;
import com.bi.client.provider.IBinderProvider;

import java.util.Map;

import org.json.JSONException;

/**
 * 包装 IBinderProvider，将调用转发给被包装的 provider
 */
public class AgentHock implements IBinderProvider {

    IBinderProvider mProvider;
    private BIConfig mConfig;

    /**
     * A null provider is not checked here; the first forwarded call then throws
     * NullPointerException.
     */
    public AgentHock(IBinderProvider provider) {
        this.mProvider = provider;
    }


    @Override
    public void init(Context context, BIConfig config) throws RemoteException {

        // The config is kept before forwarding, so it is recorded even if the provider's init
        // throws.
        mConfig = config;
        mProvider.init(context, config);

    }

    @Override
    public void addHttpHeader(Map<String, String> headers) throws RemoteException {

        mProvider.addHttpHeader(headers);

    }

    @Override
    public void postBI(BINode node) throws JSONException, RemoteException {

        mProvider.postBI(node);

    }

    @Override
    public void postBi(String url, String node) throws JSONException, RemoteException {

        mProvider.postBi(url, node);

    }

    @Override
    public void config(boolean logOn, boolean isInitBi, String certUrl, String rootSite) throws RemoteException {

        mProvider.config(logOn, isInitBi, certUrl, rootSite);

    }

    /**
     * Arguments pass through in the same order; nothing is checked or defaulted here.
     */
    @Override
    public void config(boolean printLog, boolean logOn, String packId, String appId, String cId, String uId, String channel, String forcd, String platform) throws RemoteException {

        mProvider.config(printLog, logOn, packId, appId, cId, uId, channel, forcd, platform);

    }
}
