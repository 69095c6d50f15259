/*
 * Builds a Retrofit client for a location web service once per instance, with Gson parsing and
 * RxJava return types. fetchLocation hands back a lazy Single whose request runs on the shared
 * ThreadUtils scheduled executor.
 */
package com.adsdk.location;

import com.adsdk.location.dao.LocationEntity;
import com.adsdk.location.dao.LocationWebApi;
import com.adsdk.util.HttpClientUtils;
import com.adsdk.util.ThreadUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationFetcher {

    private LocationWebApi api = null;

    public LocationFetcher() {
        String url = "http://location.service.example";
        api = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(HttpClientUtils.createHttpClient())
                .build()
                .create(LocationWebApi.class);
    }

    /**
     * Nothing is sent until something subscribes. subscribeOn moves the HTTP call off the
     * subscribing thread, so results arrive on an executor thread unless the caller adds
     * observeOn.
     */
    public Single<LocationEntity> fetchLocation() {
        return api.location()
                .subscribeOn(Schedulers.from(ThreadUtils.scheduledExecutor));
    }

}
