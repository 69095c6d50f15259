/*
 * Prints a stored log entry to the debug log instead of sending it. It picks the target URL with
 * the test URL first, then the entry's own URL, then the configured log server URL.
 */
package com.adsdk.bi.server.appender;

import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;

public class ConsoleAppender implements Appender {

    private static final String TAG = "ConsoleAppender";
    private BiEntry config;

    @Override
    public Object append() {
        return print();
    }

    public ConsoleAppender(BiEntry config) {
        this.config = config;
    }

    public Void print() {
        ConfigSettings settings = BIManager.getInstance().getConfig();
        String printUrl = settings.testServerEnabled ? settings.testLogServerUrl
                : (TextUtils.isEmpty(config.url) ? settings.configLogServerUrl
                        : config.url);
        Log.d(TAG, printUrl + "\r\n" + config.extra);
        // Always returns null, so append() reports no delivery status.
        return null;
    }
}
