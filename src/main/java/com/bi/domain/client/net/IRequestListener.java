/*
 * Callback contract that reports per-step progress on a request and delivers its final ResultInfo.
 */
package com.bi.domain.client.net;

public interface IRequestListener {

    void onStep(String type, String extraDomain, int step, long extra, RequestInfo requestInfo,ResultInfo resultInfo);

    void onFinish(ResultInfo resultInfo);
}
