/*
 * Lazy singleton that sends ad monitoring GET requests to caller-given URLs through Retrofit and
 * returns each response as a Single.
 */
package com.adsdk.count;

import com.adsdk.count.dao.MonitorWebApi;
import com.adsdk.openscreen.AdConstants;
import com.adsdk.util.ThreadUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MonitorClient {

  private static MonitorClient instance;

  private MonitorWebApi monitorApi;

  public static MonitorClient getInstance() {
    if (instance == null) {
      synchronized (MonitorClient.class) {
        if (instance == null) {
          instance = new MonitorClient();
        }
      }
    }
    return instance;
  }

  private MonitorClient() {
    // The base URL is only a required default. Because MonitorWebApi takes a full @Url, an
    // absolute monitoring URL replaces it on each call.
    monitorApi = new Retrofit.Builder()
        .baseUrl(AdConstants.serverUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(MonitorWebApi.class);
  }

  public Single<ResponseBody> reportMonitor(String url) {
    // The request runs on ThreadUtils.scheduledExecutor, and only once the returned Single is
    // subscribed. The caller chooses where the results are observed.
    return monitorApi.monitor(url).subscribeOn(Schedulers.from(ThreadUtils.scheduledExecutor));
  }
}
