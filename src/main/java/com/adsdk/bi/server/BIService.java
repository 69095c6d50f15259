/*
 * Bound service that exposes the reporting API over Binder. Each stub method forwards to this
 * process's BIManager singleton, so that singleton receives calls from many clients on binder
 * threads. configure and configureAll run init before applying settings, so a client's configure
 * call also sets up storage and the Context that the config fetch uses.
 */
package com.adsdk.bi.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bi.server.IBIService;

/**
 * Service for the bi, logger
 */
public class BIService extends Service {

    private static final String TAG = "BIService";
    /**
     * One stub instance serves every bound client, and its methods can run concurrently. In
     * BIManager only postBI and postBeatBI are synchronized; the other calls are not.
     */
    private IBIService.IBIServiceStub stub = new IBIService.IBIServiceStub() {

    	/**
    	 * 打点
    	 * */
        @Override
        public void reportEvent(String logUrl, int strategyCode, int output, int type, String logString) throws RemoteException {
            Log.d(TAG, "postBI: " + logUrl + " strategy: " + strategyCode + " output: " + output);
            BIManager.getInstance().postBI(logUrl, strategyCode, output, type, logString);
        }

        /**
         * 心跳打点
         * */
        @Override
        public void attachClient(IBinder binder, String logUrl, int strategyCode, int output, int type, long freq, String logString) throws RemoteException {
            Log.d(TAG, "postBeatBI: " + logUrl + " strategy: " + strategyCode + " output: " + output);
            BIManager.getInstance().postBeatBI(binder, logUrl, strategyCode, output, type, freq, logString);
        }
        
        /**
         * 传递httpheader的值
         * */
        @Override
        public void putValue(String key, String value) throws RemoteException {
        	Log.d(TAG, "addHttpHeader");
        	BIManager.getInstance().addHttpHeader(key, value);
        }

        /**
         * 初始化签名SIG
         * */
		@Override
		public void startSession(String sig) throws RemoteException {
			// Writes the signing secret straight into the shared config, and a later call from any
			// client replaces it.
			BIManager.getInstance().getConfig().signSecret = sig;
		}

		/**
		 * key存入extend表
		 * */
		@Override
		public void recordAttribute(String extraKey, String key, String value)
				throws RemoteException {
			// extraKey selects the extend row and key names the entry inside it; a key of
			// base_info goes to preferences instead.
			BIManager.getInstance().putExtendValue(extraKey, key, value);
		}

		/**
		 * 移除某一个key
		 * */
		@Override
		public void setParam(String extraKey, String key)
				throws RemoteException {
			
			// Removes only the entry key inside the extraKey row, and the row itself stays.
			BIManager.getInstance().removeExtendValue(extraKey, key);
		}
		
		/**
		 * 移除所有key
		 * */
		@Override
		public void stopSession(String extraKey) throws RemoteException {
			BIManager.getInstance().clearExtend(extraKey);			
		}

		/**
		 * 查询某一个key的json
		 * */
		@Override
		public String queryValue(String extraKey) throws RemoteException {
			// Returns "" instead of null when nothing is stored.
			return BIManager.getInstance().getExtendJson(extraKey);
		}
		

		/**
		 * 清空所有extend数据
		 * */
		@Override
		public void flush() throws RemoteException {
			BIManager.getInstance().clearAll();
		}

		/**
		 * 初始化配置项目
		 * 测试服测试线上分离
		 * */
		@Override
		public void configure(boolean isUseDomain, boolean isUseNetConfigServer, String LogServerUrl, String testLogServerUrl) throws RemoteException {
			// Passing null as the platform makes init use "medusa", and every call runs the whole
			// init again.
			BIManager.getInstance().init(BIService.this, null);
			BIManager.getInstance().initConfig(isUseDomain, isUseNetConfigServer, LogServerUrl, testLogServerUrl);
		}
		
		/**
		 * 全部配置
		 * */
		@Override
		public void configureAll(boolean isUseDomain, boolean isUseNetConfigServer, String LogServerUrl, String testLogServerUrl, String configToken, String testConfigServerUrl,
								 String opInfoPath, String configPath, String platForm) throws RemoteException {
			// The platform is applied twice. init sets config.host with its fallback, then
			// initConfigFull overwrites it only when the value is non-empty.
			BIManager.getInstance().init(BIService.this, platForm);
			BIManager.getInstance().initConfigFull(isUseDomain, isUseNetConfigServer, LogServerUrl, testLogServerUrl, configToken, testConfigServerUrl, opInfoPath, configPath, platForm);
		}
    };

    @Override
    public void onCreate() {
    	super.onCreate();
    	Log.v(TAG, "BIService on create");
    }

    @Override
    public IBinder onBind(Intent intent) {
    	Log.v(TAG, "BIService onBind");
        return stub;
    }

}
