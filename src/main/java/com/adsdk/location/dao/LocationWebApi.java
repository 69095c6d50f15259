/*
 * Retrofit interface whose one GET call yields the location reply as a Single.
 */
package com.adsdk.location.dao;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface LocationWebApi {

    @GET("/basicservice/location?app=dex")
    Single<LocationEntity> location();
}
