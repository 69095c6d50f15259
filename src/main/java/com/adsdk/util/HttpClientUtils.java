/*
 * Builds an OkHttp client whose connect, read and write timeouts all use one millisecond value
 * taken from SdkCommonUtil.
 */
package com.adsdk.util;

import com.adsdk.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * HttpClient utils
 *
 */
public class HttpClientUtils {
    private static final String TAG = "HttpClientUtils";

    /**
     * create http client
     *
     * @return
     */
    public static OkHttpClient createHttpClient() {
        // The timeout is read on every call, so a client built earlier keeps the value it was
        // built with.
        int timeout = SdkCommonUtil.getTimeout();
        LogUtil.d(TAG, "networkTimeOut:" + timeout);

        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
    }

}
