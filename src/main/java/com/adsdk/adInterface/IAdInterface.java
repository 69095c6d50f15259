/*
 * Host-facing contract. Each per-ad method takes an int id, and init and request results come back
 * through the callback objects passed in rather than as return values.
 */
package com.adsdk.adInterface;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

/**
 * The SDK's surface for the host app: init, then request and play ads, then release.
 */
public interface IAdInterface {

    void init(Context context, String appId, String appSecret, InitCallback initCallback);

    void requestAd(String adPlace, int requestTimeout, RequestCallback requestCallback);

    void playAd(int adId, ViewGroup viewGroup, AdEventCallback adEventCallback);

    /**
     * Returns whether the ad consumed the key, so the host can skip its own handling when it did.
     */
    boolean handleKeyEvent(int adId, KeyEvent event);

    void cancelAd(int adId);

    void releaseAd(int adId);

    void releaseSdk();
}
