/*
 * Status constants; DnsCache accepts only results whose status equals HTTP_OK.
 */
package com.adsdk.bi.common;

public class StatusCode {
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_FAILURE = -200;
    public static final int HTTP_OK = 200;
}
