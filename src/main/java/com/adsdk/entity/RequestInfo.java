/*
 * Plain holder that pairs a data string with an md5 string.
 */
package com.adsdk.entity;

/**
 * 请求参数
 */
public class RequestInfo {
	public String data;

	public String md5;
}
