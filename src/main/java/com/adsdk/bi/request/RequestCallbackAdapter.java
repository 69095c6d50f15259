/*
 * Abstract RequestCallback whose onStart does nothing, so subclasses override only the other
 * callbacks they need.
 */
package com.adsdk.bi.request;

public abstract class RequestCallbackAdapter implements RequestCallback {
    @Override
    public void onStart(String url, String domain, int port, long timeAt, RequestInfo request, ResultInfo info) {

    }
}
