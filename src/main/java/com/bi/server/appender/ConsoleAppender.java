/*
 * Prints a log record to the Android debug log instead of sending it. The target URL is the test
 * server when that is enabled. Otherwise it is the record's own url, or config.biServer when that
 * url is empty.
 */
package com.bi.server.appender;

import android.text.TextUtils;
import android.util.Log;

import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfig;
import com.bi.server.db.BIConstants;

public class ConsoleAppender implements Appender<Void>{
    private static final String TAG = "ConsoleAppender";
    private BIConstants.BIModel model;

    public ConsoleAppender(BIConstants.BIModel model) {
        this.model = model;
    }

    @Override
    public Void doAppend() {
        BIConfig config = BIManager.getInstance().getConfig();
        String biUrl = config.isUseTestServer ? config.testBiServer : (TextUtils.isEmpty(model.url) ? config.biServer : model.url);
        Log.d(TAG, biUrl+"\r\n"+model.postJson);

        return null;
    }
}
