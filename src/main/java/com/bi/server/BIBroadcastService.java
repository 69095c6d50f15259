/*
 * Receives the upload-log broadcast, reads the URL, strategy and log text from its extras, and
 * queues them through BIServiceRPC.postBI. Other actions are ignored.
 */
package com.bi.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BIBroadcastService extends BroadcastReceiver {
    private static final String ACTION_UPLOAD_LOG = "com.alnofen.middleware.bi.action.UPLOADLOG";

    private static final String EXTRA_LOG_URL = "LogUrl";
    private static final String EXTRA_STRATEGY = "Strategy";
    private static final String EXTRA_LOG_STRING = "LogString";
    private static final String TAG = "BIBroadcastService";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ACTION_UPLOAD_LOG.equals(intent.getAction())) {
            String logUrl = intent.getStringExtra(EXTRA_LOG_URL);
            int strategy = intent.getIntExtra(EXTRA_STRATEGY, 0);
            String logString = intent.getStringExtra(EXTRA_LOG_STRING);

            Log.d(TAG, "BIReceiver－－－》logUrl : " + logUrl + " strategy : " + strategy);


            // The strategy defaults to 0 when the extra is missing. The API version is fixed at 0
            // and the appender at 1.
            BIServiceRPC.postBI(logUrl, strategy, 0, 1, logString);
        }
    }

}
