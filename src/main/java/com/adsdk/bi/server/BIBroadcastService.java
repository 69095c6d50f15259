/*
 * Receives the upload-log broadcast and turns its extras into one postBI call; intents with any
 * other action are ignored.
 */
package com.adsdk.bi.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BIBroadcastService extends BroadcastReceiver {

    private static final String TAG = "BIBroadcastService";

    private final static String ACTION_UPLOAD_LOG = "com.alnofen.middleware.bi.action.UPLOADLOG";
    private final static String EXTRA_STRATEGY = "Strategy";
    private final static String EXTRA_LOG_URL = "LogUrl";
    private final static String EXTRA_LOG_STRING = "LogString";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_UPLOAD_LOG.equals(intent.getAction())) {
            String logUrl = intent.getStringExtra(EXTRA_LOG_URL);
            // A broadcast without the strategy extra is posted with strategy 0.
            int strategy = intent.getIntExtra(EXTRA_STRATEGY, 0);
            String logStr = intent.getStringExtra(EXTRA_LOG_STRING);
            Log.d(TAG, "BIReceiver－－－》logUrl : " + logUrl + " strategy : " + strategy);
            // Broadcast events always use output 0 and type 1, because the intent carries no
            // extras for them.
            BIApi.postBI(logUrl, strategy, 0, 1, logStr);
        }
    }
}
