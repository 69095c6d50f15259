/*
 * Lower-case names for the two HTTP methods, GET and POST.
 */
package com.adsdk.bi.common;

public interface HttpMethod {
    String METHOD_GET = "get";
    String METHOD_POST = "post";
}
