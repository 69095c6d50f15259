/*
 * Outcome of an ad request: an int id on success, a message text on failure.
 */
package com.adsdk.adInterface;

/**
 * Result of IAdInterface.requestAd; a success hands on the id to play.
 */
public interface RequestCallback {

    void onRequestSuccess(int materialId);

    void onRequestFailed(String msg);
}
