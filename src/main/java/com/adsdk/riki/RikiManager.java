/*
 * A singleton records whether the riki module is started and for which domain. Every method is
 * synchronized on the one instance, so a refresh from any thread sees a matching pair of flag and
 * domain. start, stop and release only change these two fields and log.
 */
package com.adsdk.riki;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.LogUtil;

/**
 * Keeps the riki module's state as the config switches it: started with its domain, or stopped.
 * The downloadable riki module itself is not part of this SDK, so nothing is loaded here.
 */
public class RikiManager {

    private static final String TAG = "RikiManager";
    private static RikiManager instance;

    private boolean mStarted;
    private String mRikiDomain;

    /**
     * Creates the single instance lazily, checking again inside the lock so two first callers do
     * not both construct one.
     */
    public static RikiManager getInstance() {
        if (instance == null) {
            synchronized (RikiManager.class) {
                if (instance == null) {
                    instance = new RikiManager();
                }
            }
        }
        return instance;
    }

    private RikiManager() {
    }

    /**
     * Each config refresh calls this again; only a new domain restarts the module.
     */
    public synchronized void start(Context context, String rikiDomain) {
        // The same domain while started is a no-op. A different domain, or any call after stop,
        // records the new one. TextUtils.equals treats two nulls as equal.
        if (mStarted && TextUtils.equals(mRikiDomain, rikiDomain)) {
            return;
        }
        mStarted = true;
        mRikiDomain = rikiDomain;
        LogUtil.d(TAG, "start rikiDomain:" + rikiDomain);
    }

    public synchronized void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        LogUtil.d(TAG, "stop rikiDomain:" + mRikiDomain);
    }

    public synchronized void release() {
        // Stop runs before the domain is cleared, so its log line still names the domain.
        stop();
        mRikiDomain = null;
    }
}
