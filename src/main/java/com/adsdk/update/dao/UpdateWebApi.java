/*
 * Retrofit endpoint that POSTs a RequestInfo body to the plan metadata path; the returned Single
 * emits one parsed UpdateEntity or fails.
 */
package com.adsdk.update.dao;

import com.adsdk.entity.RequestInfo;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UpdateWebApi
{
    @POST("/sdkconfig/plan/metadata")
    Single<UpdateEntity> checkUpgrade(@Body RequestInfo requestInfo);
}
