/*
 * Fires monitoring requests to a given URL and hands back the raw response body, without parsing
 * it. A single lazily created instance holds one Retrofit client built on AdDefine.BASE_URL, so
 * repeated calls share it.
 */
package com.adsdk.count;

import com.adsdk.count.dao.MonitorWebApi;
import com.adsdk.openscreen.AdDefine;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 监控链接的 Http 请求类
 */
public class MonitorRepository {

    //-------------------------------单例-------------------------------------

    private static MonitorRepository instance;

    /**
     * Double-checked creation: the unlocked null test keeps later calls cheap, and the second test
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static MonitorRepository getInstance() {
        if (instance == null) {
            synchronized (MonitorRepository.class) {
                if (instance == null) {
                    instance = new MonitorRepository();
                }
            }
        }
        return instance;
    }

    private MonitorRepository() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AdDefine.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        webApi = retrofit.create(MonitorWebApi.class);
    }

    /**
     * Declared after the constructor but assigned inside it, so it is set before getInstance
     * returns the object.
     */
    private MonitorWebApi webApi;

    /**
     * The URL is passed straight to MonitorWebApi; the request runs on the IO scheduler once the
     * caller subscribes.
     */
    public Single<ResponseBody> monitor(String url) {
        return webApi.monitor(url).subscribeOn(Schedulers.io());
    }

}
