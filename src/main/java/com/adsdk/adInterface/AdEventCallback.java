/*
 * Callbacks for one ad's playback. Every event carries the material id, so one listener can follow
 * several ads.
 */
package com.adsdk.adInterface;

/**
 * Events of an ad started by IAdInterface.playAd.
 */
public interface AdEventCallback {

    void onStart(int materialId);

    void onSkip(int materialId);

    void onError(int materialId, String reason);

    void onJump(int materialId);

    void onComplete(int materialId);
}
