/*
 * Hooks around one request: onStart gets its target and start time, and onComplete gets its
 * result.
 */
package com.adsdk.bi.request;

public interface RequestCallback {
    void onStart(String url, String domain, int port, long timeAt, RequestInfo request, ResultInfo info);

    void onComplete(ResultInfo info);
}
