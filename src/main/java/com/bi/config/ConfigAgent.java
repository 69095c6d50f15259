/*
 * Asks for configuration both from a URL and from a local cache key, and routes every result
 * through one shared feedback object to the caller's callback.
 */
package com.bi.config;

import com.bi.config.event.EventParams;
import com.bi.config.task.HttpRequests;

public class ConfigAgent {
    public void requestConfig(String url, String appName, String cacheKey, ConfigCallback callback) {
        mConfigCallback = callback;
        HttpRequests.requestBIConfig(url, appName, mFeedback);
        HttpRequests.getConfigFromDb(cacheKey, mFeedback);
    }

    private ConfigCallback mConfigCallback;
    private EventParams.IFeedback mFeedback = new EventParams.IFeedback() {

        @Override
        public <T> void processFeedback(int requestId, String errorMessage, boolean result, T data) {
            // Feedback from either source reaches the callback. errorMessage and result are
            // ignored, and data must be a String for the cast to succeed.
            if(mConfigCallback != null) {
                mConfigCallback.onResult((String) data);
            }
        }
    };

    public interface ConfigCallback {
        void onResult(String config);
    }
}
