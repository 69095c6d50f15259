/*
 * Retrofit turns auth into a POST to /sdkconfig/auth with a JSON body.
 */
package com.adsdk.auth.dao;

import com.adsdk.entity.RequestInfo;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthWebApi {
    @POST("/sdkconfig/auth")
    Single<AuthEntity> auth(@Body RequestInfo requestInfo);
}
