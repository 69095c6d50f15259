package com.adsdk.bi.http;

/**
 * http请求接口
 */
public interface HttpRequester {

	public String request(String url) throws Exception;

	public String request(String url, String postData, int timeout) throws Exception;
}
