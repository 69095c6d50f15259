/*
 * Adapter with an empty onStep, so subclasses only need to implement onFinish.
 */
package com.bi.domain.client.net;

public abstract class RequestListener implements IRequestListener {
    @Override
    public void onStep(String type, String extraDomain, int step, long extra, RequestInfo requestInfo,ResultInfo resultInfo) {

    }
}
