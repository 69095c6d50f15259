package com.adsdk.bi.request;

public interface RequestCallback2 {
    void onStart(String url, String domain, int port, long timeAt, RequestInfo2 request, ResultInfo info);

    void onComplete(ResultInfo info);
}
