/*
 * Bound Android service that exposes the IBIService binder interface to other processes. Every
 * call is forwarded to the BIManager singleton, so all clients share one session, one counter and
 * one config. config and configAll are the only calls that run init, passing this service as the
 * context, before they apply the configuration.
 */
package com.bi.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class BIService extends Service {

    private static final String TAG = "BIService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "BIService on create");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "BIService onBind");
        // Returns the same stub to every client.
        return service;
    }

    /**
     * Binder calls arrive on binder threads. postBi and postBeatBI are synchronized in BIManager;
     * the other calls are not.
     */
    private IBIService.Stub service = new IBIService.Stub() {

        @Override
        public void postBI(String url, int strategy, int apiVersion, int appender, String json)
                throws RemoteException {
            Log.d(TAG, "postBI: " + url + " strategy: " + strategy + " output: " + apiVersion);
            BIManager.getInstance().postBi(url, strategy, apiVersion, appender, json);

        }

        @Override
        public void postBeatBI(IBinder binder, String url, int strategy, int apiVersion, int appender,
                               long beatTime, String json) throws RemoteException {
            Log.d(TAG, "postBeatBI: " + url + " strategy: " + strategy + " output: " + apiVersion);
            BIManager.getInstance().postBeatBI(binder, url, strategy, apiVersion, appender, beatTime, json);

        }

        @Override
        public void addHttpHeader(String key, String value)
                throws RemoteException {
            Log.d(TAG, "addHttpHeader");
            BIManager.getInstance().addHttpHeader(key, value);
        }

        @Override
        public void registerKey(String key) throws RemoteException {
            // Stores the key on the shared BIConfig directly, with no check for null or empty.
            BIManager.getInstance().getConfig().securityKey = key;
        }

        @Override
        public void addExtendData(String key, String name, String json) throws RemoteException {
            BIManager.getInstance().addExtendData(key, name, json);
        }

        @Override
        public void cleanExtendData(String key, String name) throws RemoteException {
            BIManager.getInstance().cleanExtendData(key, name);
        }

        @Override
        public void cleanExtend(String key) throws RemoteException {
            BIManager.getInstance().cleanExtend(key);
        }

        @Override
        public String getExtend(String key) throws RemoteException {
            return BIManager.getInstance().getExtend(key);
        }

        @Override
        public void removeExtend() throws RemoteException {
            BIManager.getInstance().removeExtend();
        }

        @Override
        public void config(boolean useDomain, boolean isUseNetConfigServer, String domainServer, String testDomainServer) throws RemoteException {
            // A null platform makes init fall back to "medusa". init runs again on every config
            // call, registering another connectivity receiver each time.
            BIManager.getInstance().init(BIService.this, null);
            BIManager.getInstance().initConfig(useDomain, isUseNetConfigServer, domainServer, testDomainServer);
        }

        @Override
        public void configAll(boolean useDomain, boolean isUseNetConfigServer, String domainServer, String testDomainServer, String configServer, String envServer, String domainKey, String configDomainKey, String platform) throws RemoteException {
            // The platform reaches both init and initConfig, so an empty value leaves init's
            // default in place.
            BIManager.getInstance().init(BIService.this, platform);
            BIManager.getInstance().initConfig(useDomain, isUseNetConfigServer, domainServer, testDomainServer, configServer, envServer, domainKey, configDomainKey, platform);
        }
    };

}
