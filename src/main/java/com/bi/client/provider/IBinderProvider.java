/*
 * Declares what a BI provider must support: setup with a context and BIConfig, configuration of
 * keys and endpoints, posting events as a BINode or as a type/value pair, and adding HTTP headers.
 * ProviderFactory calls init and then addHttpHeader.
 */
package com.bi.client.provider;

import android.content.Context;
import android.os.RemoteException;

import com.bi.client.BIConfig;
import com.bi.client.model.BINode;

import java.util.Map;

import org.json.JSONException;

public interface IBinderProvider {
    void init(Context context, BIConfig config) throws RemoteException;

    void config(boolean enableNewConfig, boolean isDebug, String appkey,
                 String defaultKey) throws RemoteException;

    void config(boolean enableNewConfig, boolean isDebug, String appkey,
                String defaultKey, String serviceUrl, String channelID, String userID,
                String deviceID, String version) throws RemoteException;

    void postBI(BINode node) throws JSONException, RemoteException;

    void postBi(String type, String value) throws JSONException, RemoteException;

    void addHttpHeader(Map<String, String> header) throws RemoteException;
}
