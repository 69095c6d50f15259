/*
 * Writes a stored log entry to a dated text file instead of sending it. It resolves the target URL
 * the same way as the console appender, then appends a line holding that URL and the payload
 * through FileUtils under the "bi" folder name.
 */
package com.adsdk.bi.server.appender;

import android.text.TextUtils;

import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.net.FileUtils;
import com.adsdk.bi.server.net.TimeUtils;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;

public class FileAppender implements Appender {

    private BiEntry config;

    @Override
    public Object append() {
        return writeToFile();
    }

    public FileAppender(BiEntry config) {
        this.config = config;
    }

    public Void writeToFile() {
        ConfigSettings settings = BIManager.getInstance().getConfig();
        String configUrl = settings.testServerEnabled ? settings.testLogServerUrl
                : (TextUtils.isEmpty(config.url) ? settings.configLogServerUrl
                        : config.url);
        String logData = config.extra;

        String theDate = TimeUtils.currentDate();
        // The file name depends only on TimeUtils.currentDate(), so all entries written under the
        // same date value collect in one file.
        String fileName =  theDate +".txt";
        FileUtils.appendFile(BIManager.getInstance().getContext(),
                "bi",
                fileName,
                "\r\n" + configUrl + " "
                        + logData);
        return null;
    }
}
