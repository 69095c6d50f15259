package com.adsdk.bi.request;

public interface ResponseFilter {
    int filter(RequestInfo2 request, ResultInfo info);
}
