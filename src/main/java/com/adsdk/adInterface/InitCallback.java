/*
 * Reports how init ended; the failure path carries a message for the host.
 */
package com.adsdk.adInterface;

/**
 * Result of IAdInterface.init.
 */
public interface InitCallback {

    void onInitSuccess();

    void onInitFailed(String msg);
}
