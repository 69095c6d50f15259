/*
 * Retrofit endpoint that POSTs a RequestInfo body to the media metadata path and emits one
 * OpenScreenAdEntity, or an error, through an RxJava Single.
 */
package com.adsdk.openscreen.dao;

import com.adsdk.entity.RequestInfo;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OpenScreenAdWebApi
{
    @POST("/media/general/metadata")
    Single<OpenScreenAdEntity> requestAd(@Body RequestInfo requestInfo);
}
