/*
 * Retrofit contract for a GET to a caller-supplied URL, returning the raw response body.
 */
package com.adsdk.count.dao;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface MonitorWebApi {
  /**
   * 监测接口调用
   */
  @GET Single<ResponseBody> monitor(@Url String url);
}
