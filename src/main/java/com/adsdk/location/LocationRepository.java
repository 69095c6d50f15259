/*
 * Fetches the device location through Retrofit, with Gson parsing and RxJava 2 call adapters. Each
 * instance builds its own Retrofit client in the constructor. location() subscribes on the io
 * scheduler, and with no observeOn the observer receives the result on that io thread.
 */
package com.adsdk.location;

import com.adsdk.location.dao.LocationEntity;
import com.adsdk.location.dao.LocationWebApi;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationRepository {

    private LocationWebApi webApi;

    public LocationRepository() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://location-api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        webApi = retrofit.create(LocationWebApi.class);
    }

    public Single<LocationEntity> location() {
        return webApi.location().subscribeOn(Schedulers.io());
    }

}
