/*
 * Records whether the device is online in the shared BIConfig on each connectivity broadcast. The
 * first time it is online and no check has been recorded, it asks a test-environment endpoint
 * whether the test server should be used. The request URL is the configured environment server
 * plus the device MAC without colons. The feedback stores the answer and sets isCheckedTestServer,
 * so later broadcasts skip the request.
 */
package com.bi.server.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bi.config.event.EventParams;
import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfig;
import com.bi.server.util.NetUtils;

public class NetworkReceiver extends BroadcastReceiver {

    static final String TAG = "NetworkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The config object is shared, so both flags written here and in the callback are visible
        // to any other code reading BIConfig.
        final BIConfig mConfig = BIManager.getInstance().getConfig();
        boolean isConnected = NetUtils.isOnline(context);
        if(isConnected){
            mConfig.isNetConnected = true;
        } else {
            mConfig.isNetConnected = false;
        }
        Log.v(TAG,"isConnected: "+ isConnected +" isCheckedTestServer: " + mConfig.isCheckedTestServer);
        if(isConnected) {
            if (!mConfig.isCheckedTestServer) {
                // For example, envServer "E" and MAC "AA:BB:CC:DD:EE:FF" give "E/AABBCCDDEEFF";
                // with no MAC available the bare envServer URL is posted.
                String url = mConfig.envServer;
                String mac = NetUtils.getAvailableMac(context);
                if (mac != null) {
                    mac = mac.replace(":", "");
                }
                if (!TextUtils.isEmpty(mac)) {
                    url = url + "/" + mac;
                }
                TestServer.testServerCheck(url, new EventParams.IFeedback() {
                    @Override
                    public <T> void processFeedback(int resultCode, String msg, boolean isSucc, T data) {
                        // data must be a Boolean here, otherwise the cast throws
                        // ClassCastException inside the callback.
                        Boolean result = (Boolean) data;
                        mConfig.isCheckedTestServer = true;
                        mConfig.isUseTestServer = result;
                        Log.v(TAG, "request test env..." + result);
                    }
                });
            }
        }
    }
}
