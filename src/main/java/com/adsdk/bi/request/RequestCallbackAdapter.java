package com.adsdk.bi.request;

public abstract class RequestCallbackAdapter implements RequestCallback2 {
    @Override
    public void onStart(String url, String domain, int port, long timeAt, RequestInfo2 request, ResultInfo info) {

    }
}
