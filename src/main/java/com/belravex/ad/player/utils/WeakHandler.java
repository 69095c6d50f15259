/*
 * Android Handler base that holds its owner only weakly, so queued messages do not keep the owner
 * alive.
 */
package com.belravex.ad.player.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> mOwner;

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        mOwner = new WeakReference<T>(owner);
    }

    /**
     * Binds to the calling thread's Looper, which must exist.
     */
    public WeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        // Null once the owner is collected, so callers must check.
        return mOwner.get();
    }
}
