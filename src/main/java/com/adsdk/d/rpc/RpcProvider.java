/*
 * Implements BiService by turning log configuration and event payloads into BIApi calls. init must
 * run first: it initialises BIApi, stores the LogConfig used by every later method and pushes the
 * full settings. Events are serialised by buildLogJson or buildBaseInfo, which fill a JSON
 * template from config.payload. They are then posted with the configured flags and format version.
 */
package com.adsdk.d.rpc;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.a.event.EventPayload;
import com.adsdk.bi.a.remote.BiService;
import com.adsdk.bi.agent.LogConfig;
import com.adsdk.bi.server.BIApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcProvider implements BiService {
  static final String TAG = "RPCProvider";
  private LogConfig config;
  private IBinder binder;
  @Override public void init(Context ctx, LogConfig config) {

    BIApi.init(ctx, config.buildNumber);
    this.config = config;
    this.binder = new Binder();

    // config
    try {
      // A failure here is only logged, so init completes and config stays set even if BIApi
      // rejects the settings.
      sendFull(
          this.config.cacheEnabled,
          this.config.uploadEnabled,
          this.config.deviceId,
          this.config.channel,
          this.config.appVersion,
          this.config.packageName,
          this.config.region,
          this.config.sdkVersion,
          this.config.buildNumber);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }

  @Override public void sendMap(Map<String, String> headers) {
    // Null or empty maps are ignored. Each entry is added as an HTTP header, with one BIApi call
    // per key.
    if (headers != null && !headers.isEmpty()) {
      for (String key : headers.keySet()) {
        BIApi.addHttpHeader(key, headers.get(key));
      }
    }
  }

  /**
   * Synchronized because buildLogJson may rewrite config.endpoint, which later events reuse.
   */
  @Override public synchronized void sendEvent(EventPayload ep) throws JSONException {
    String logContent = buildLogJson(ep);
    BIApi.postBI(ep.channel, ep.maxRetries, this.config.flags, LogConfig.LogFormat.toVersionCode(this.config.format), logContent);
  }

  @Override
  public void logPair(String logs, String logBaseInfo) throws JSONException, RemoteException {
    String logContent = buildBaseInfo(logs, logBaseInfo);
    // These logs use an empty channel and a single retry instead of values taken from a payload.
    BIApi.postBI("", 1, this.config.flags, LogConfig.LogFormat.toVersionCode(this.config.format), logContent);
  }

  private String buildBaseInfo(String logs, String endpointId) throws JSONException {
    JSONObject logJson = new JSONObject(this.config.payload);
    // Only keys already present in the template are filled, so the shape of config.payload decides
    // which sections appear.
    if (logJson.has("logs")) {
      JSONObject temp = new JSONObject(logs);
      logJson.put("logs", temp);
    }
    if (logJson.has("base_info")) {
      // A non-empty id is cached in config.endpoint and reused by later calls that pass none. With
      // nothing cached, parsing an empty string throws JSONException to the caller.
      if (!TextUtils.isEmpty(endpointId)) {
        this.config.endpoint = endpointId;
        logJson.put("base_info", new JSONObject(this.config.endpoint));
      } else {
        String content = TextUtils.isEmpty(this.config.endpoint) ? "" : this.config.endpoint;
        logJson.put("base_info", new JSONObject(content));
      }
    }
    return logJson.toString();
  }

  private String buildLogJson(EventPayload ep) throws JSONException {
    String content = "";
    // BISDK_2 wraps the event in the template, BISDK_DEF sends ep.data alone, and any other format
    // yields an empty string.
    switch (this.config.format) {
      case BISDK_2:
        JSONObject logJson = new JSONObject(this.config.payload);
        if (logJson.has("logs")) {
          logJson.put("logs",ep.data);
        }
        if (logJson.has("base_info")) {
          if (!TextUtils.isEmpty(ep.eventType)) {
            // ep.eventType must hold a JSON object string here. It replaces the cached base info,
            // as in buildBaseInfo.
            this.config.endpoint = ep.eventType;
            logJson.put("base_info", new JSONObject(this.config.endpoint));
          } else {
            String temp = TextUtils.isEmpty(this.config.endpoint) ? "" : this.config.endpoint;
            logJson.put("base_info", new JSONObject(temp));
          }
        }
        content = logJson.toString();
        break;
      case BISDK_DEF:
        content = ep.data.toString();
        break;
    }
    return content;
  }

  @Override public void sendFlags(boolean cacheEnabled, boolean uploadEnabled, String deviceId, String channel)
      throws RemoteException {
    BIApi.initConfig(cacheEnabled, uploadEnabled, deviceId, channel);
  }

  @Override
  public void sendFull(boolean cacheEnabled, boolean uploadEnabled, String deviceId, String channel,
      String appVersion, String packageName, String region, String sdkVersion, String buildNumber) {
    BIApi.initConfigFull(cacheEnabled, uploadEnabled, deviceId, channel, appVersion, packageName,
        region, sdkVersion, buildNumber);
  }
}
