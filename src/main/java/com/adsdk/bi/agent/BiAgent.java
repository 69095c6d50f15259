/*
 * Process-wide entry point for analytics: callers get the single instance, call init once with a
 * BiService, then post events or key/value pairs. Every call goes through a BiLoggerForwarder to
 * that service. JSON and remote failures are printed and logged under TAG rather than thrown to
 * the caller.
 */
package com.adsdk.bi.agent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.os.RemoteException;

import com.adsdk.bi.a.event.EventPayload;
import com.adsdk.bi.a.remote.BiService;

import org.json.JSONException;

public class BiAgent {
  private  BiService delegate;
  private static BiAgent instance = null;

  static final String TAG = "BIAgentAPI";

  public static BiAgent getInstance() {
    if (instance == null) {
      instance = new BiAgent();
    }
    return instance;
  }

  private BiAgent() {
  }

  /**
   * Must run before post or buildPost, because delegate is null until then. A second call replaces
   * the forwarder.
   */
  public void init(BiService delegate) {
    this.delegate = new BiLoggerForwarder(delegate);
  }

  public void post(EventPayload event) {
    this.postLog(event);
  }

  public void buildPost(String key, String value) {
    // Failures are swallowed so the caller never sees them, and the pair is dropped.
    try {
      delegate.logPair(key, value);
    } catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
      android.util.Log.e(TAG, "buildPost: " + e.getMessage());
    } catch (RemoteException e) {
      ThrowableExtension.printStackTrace(e);
      android.util.Log.e(TAG, "buildPost: " + e.getMessage());
    }
  }

  private void postLog(EventPayload event) {
    try {
      delegate.sendEvent(event);
    } catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
      android.util.Log.e(TAG, "post: " + e.getMessage());
    } catch (RemoteException e) {
      ThrowableExtension.printStackTrace(e);
      android.util.Log.e(TAG, "post: " + e.getMessage());
    }
  }
}
