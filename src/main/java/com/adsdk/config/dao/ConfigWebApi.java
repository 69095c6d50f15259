/*
 * Retrofit interface that posts a RequestInfo body and returns the ConfigEntity as an Rx Single.
 */
package com.adsdk.config.dao;

import com.adsdk.entity.RequestInfo;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConfigWebApi {

  @POST("/sdkconfig/config") Single<ConfigEntity> config(@Body RequestInfo info);
}
