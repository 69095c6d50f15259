/*
 * Sends an authentication request to the ad server and exposes the parsed AuthEntity as an RxJava
 * Single. The constructor builds a Retrofit client on AdDefine.BASE_URL with Gson conversion and
 * the RxJava2 call adapter.
 */
package com.adsdk.auth;

import com.adsdk.auth.dao.AuthEntity;
import com.adsdk.auth.dao.AuthWebApi;
import com.adsdk.entity.RequestInfo;
import com.adsdk.openscreen.AdDefine;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用于鉴权的 Http 请求类
 */
public class AuthRepository {

    private AuthWebApi webApi;

    public AuthRepository() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AdDefine.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        webApi = retrofit.create(AuthWebApi.class);
    }

    public Single<AuthEntity> auth(RequestInfo requestInfo) {
        // The request is sent only when the caller subscribes, and it runs on the IO scheduler, so
        // results arrive off the main thread unless the caller switches threads.
        return webApi.auth(requestInfo).subscribeOn(Schedulers.io());
    }
}
