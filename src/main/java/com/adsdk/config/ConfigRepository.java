/*
 * Fetches SDK configuration from the ad server and returns it as a ConfigEntity Single. The
 * constructor sets up its own Retrofit client on AdDefine.BASE_URL, with Gson parsing and the
 * RxJava2 adapter.
 */
package com.adsdk.config;

import com.adsdk.config.dao.ConfigEntity;
import com.adsdk.config.dao.ConfigWebApi;
import com.adsdk.entity.RequestInfo;
import com.adsdk.openscreen.AdDefine;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用于获取配置的 Http 类
 */
public class ConfigRepository {

    private ConfigWebApi webApi;

    public ConfigRepository() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AdDefine.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        webApi = retrofit.create(ConfigWebApi.class);
    }

    public Single<ConfigEntity> config(RequestInfo requestInfo) {
        // Nothing is sent until subscription; subscribeOn moves the network call onto the IO
        // scheduler, and emissions stay on that thread unless observeOn is used.
        return webApi.config(requestInfo).subscribeOn(Schedulers.io());
    }
}
