/*
 * Wraps the update web API: the constructor builds a Retrofit client on AdDefine.BASE_URL with
 * Gson conversion and an RxJava2 call adapter, and that adapter is what lets UpdateWebApi return a
 * Single.
 */
package com.adsdk.update;

import com.adsdk.entity.RequestInfo;
import com.adsdk.openscreen.AdDefine;
import com.adsdk.update.dao.UpdateEntity;
import com.adsdk.update.dao.UpdateWebApi;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateRepository {

    private UpdateWebApi webApi;

    public UpdateRepository() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AdDefine.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        webApi = retrofit.create(UpdateWebApi.class);
    }

    public Single<UpdateEntity> checkUpgrade(RequestInfo requestInfo) {
        // subscribeOn moves the network call to the IO scheduler; no observeOn is added, so
        // subscribers receive the result on that IO thread.
        return webApi.checkUpgrade(requestInfo)
                .subscribeOn(Schedulers.io());
    }
}
