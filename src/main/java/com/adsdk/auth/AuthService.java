/*
 * Sends the SDK's auth request and returns the server's reply as an RxJava Single. The constructor
 * builds a Retrofit client against AdConstants.serverUrl with Gson conversion and the shared HTTP
 * client from HttpClientUtils. fetchAuth starts nothing itself: the POST runs each time the Single
 * is subscribed, on a scheduler backed by ThreadUtils.scheduledExecutor.
 */
package com.adsdk.auth;

import com.adsdk.auth.dao.AuthEntity;
import com.adsdk.auth.dao.AuthWebApi;
import com.adsdk.entity.RequestInfo;
import com.adsdk.openscreen.AdConstants;
import com.adsdk.util.HttpClientUtils;
import com.adsdk.util.ThreadUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthService {

    private AuthWebApi webApi;

    public AuthService() {
        webApi = new Retrofit.Builder()
                .baseUrl(AdConstants.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(HttpClientUtils.createHttpClient())
                .build()
                .create(AuthWebApi.class);
    }

    public Single<AuthEntity> fetchAuth(RequestInfo requestInfo) {
        return webApi.auth(requestInfo)
                .subscribeOn(Schedulers.from(ThreadUtils.scheduledExecutor));
    }

}
