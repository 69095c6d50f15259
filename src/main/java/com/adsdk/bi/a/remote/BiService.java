/*
 * Contract for a component that is first set up with a context and logging configuration and then
 * receives events, single key-value pairs, extras maps, and flag or full parameter sets. Every
 * method may throw android.os.RemoteException, and sendEvent and logPair may also throw
 * JSONException. BiRequester calls init before sendMap.
 */
package com.adsdk.bi.a.remote;

import android.content.Context;
import android.os.RemoteException;

import com.adsdk.bi.a.event.EventPayload;
import com.adsdk.bi.agent.LogConfig;

import java.util.Map;

import org.json.JSONException;

public interface BiService {
	/**
	 * 初始化
	 */
	void init(Context context, LogConfig logConfig) throws RemoteException;

	void sendEvent(EventPayload eventPayload) throws JSONException, RemoteException;

	void logPair(String key, String value) throws JSONException, RemoteException;

	/**
	 * 传输key-value
	 */
	void sendMap(Map<String, String> extras) throws RemoteException;

	/**
	 * 传输bool型参数
	 */
	void sendFlags(boolean isDebug, boolean disableUUID, String pkgName1, String pkgName2) throws RemoteException;

	void sendFull(boolean disableBid, boolean disableUUID,String bid, String channelNo, String appId, String appKey, String sendUrl, String packageName1, String packageName2) throws RemoteException;
}
