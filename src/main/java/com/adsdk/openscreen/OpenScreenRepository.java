/*
 * Process-wide holder of the Retrofit ad API and of the most recent ad list. OpenScreenManager
 * stores the list after a successful request and reads it back when choosing an ad and when
 * building request reports.
 */
package com.adsdk.openscreen;

import com.adsdk.entity.RequestInfo;
import com.adsdk.openscreen.dao.OpenScreenAdEntity;
import com.adsdk.openscreen.dao.OpenScreenAdWebApi;
import com.google.gson.JsonArray;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OpenScreenRepository {
    private OpenScreenAdWebApi webApi;
    List<OpenScreenAdEntity.AdInfo> mAdList;

    /**
     * Volatile together with the double check in getInstance means only one instance is built even
     * when threads race on first use.
     */
    private static volatile OpenScreenRepository mInstance;

    public static OpenScreenRepository getInstance() {
        if (mInstance == null) {
            synchronized (OpenScreenRepository.class) {
                if (mInstance == null) {
                    mInstance = new OpenScreenRepository();
                }
            }
        }
        return mInstance;
    }

    private OpenScreenRepository() {
        // 默认单例构造函数
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AdDefine.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        webApi = retrofit.create(OpenScreenAdWebApi.class);
    }

    public Single<OpenScreenAdEntity> requestAd(RequestInfo requestInfo) {
        // subscribeOn(io) runs the network call on the io scheduler, and the manager moves results
        // to the UI through Worker.ui.
        return webApi.requestAd(requestInfo).subscribeOn(Schedulers.io());
    }

    public void setAdList(List<OpenScreenAdEntity.AdInfo> adList) {
        this.mAdList = adList;
    }

    public List<OpenScreenAdEntity.AdInfo> getAdList(){
        return mAdList;
    }

    /**
     * Returns a JSON array of adPuttingId values, for example "[5,9]" for two ads. It returns "[]"
     * when the list is null or empty.
     */
    public String getAdIdList(){
        JsonArray list = new JsonArray();
        if(mAdList != null){
            for (OpenScreenAdEntity.AdInfo info:mAdList) {
                list.add(info.adPuttingId);
            }
        }
        return list.toString();
    }
}
