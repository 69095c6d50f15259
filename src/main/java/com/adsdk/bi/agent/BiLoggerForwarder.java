/*
 * Pass-through BiService that wraps another BiService and forwards every call unchanged with the
 * same arguments. Exceptions from the wrapped service reach the caller. BiAgent.init installs it
 * in front of the service it is given.
 */
package com.adsdk.bi.agent;

import android.content.Context;
import android.os.RemoteException;

import com.adsdk.bi.a.event.EventPayload;
import com.adsdk.bi.a.remote.BiService;

import java.util.Map;

import org.json.JSONException;

public class BiLoggerForwarder implements BiService {
  BiService delegate;
  private LogConfig logConfig;

  /**
   * The wrapped service must be non-null, since every method calls it without a check.
   */
  public BiLoggerForwarder(BiService delegate) {
    this.delegate = delegate;
  }

  @Override
  public void init(Context context, LogConfig config) throws RemoteException {
    // The config is stored before delegating, so it is kept even if the wrapped init throws.
    this.logConfig = config;
    this.delegate.init(context, config);
  }

  @Override
  public void sendMap(Map<String, String> bmpMap) throws RemoteException {
    delegate.sendMap(bmpMap);
  }

  @Override
  public void sendEvent(EventPayload event) throws JSONException, RemoteException {
    delegate.sendEvent(event);
  }

  @Override
  public void logPair(String key, String value) throws JSONException, RemoteException {
    delegate.logPair(key, value);
  }

  @Override
  public void sendFlags(boolean sync, boolean cache, String category, String action)
      throws RemoteException {
    delegate.sendFlags(sync, cache, category, action);
  }

  @Override
  public void sendFull(boolean sync, boolean cache, String category, String action, String name,
      String label, String content, String remarks, String extras) throws RemoteException {
    delegate.sendFull(sync, cache, category, action, name, label, content, remarks, extras);
  }
}
