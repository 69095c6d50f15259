/*
 * Callback that maps a request and its result to an int; DomainConfig holds one instance.
 */
package com.adsdk.bi.request;

public interface ResponseFilter {
    int filter(RequestInfo request, ResultInfo info);
}
