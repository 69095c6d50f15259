/*
 * Appends a log record to a local text file instead of sending it. The target URL is the test
 * server when enabled, else the record's url, or config.biServer when that is empty. The URL and
 * payload are written on a new line in the "bi" folder.
 */
package com.bi.server.appender;

import android.text.TextUtils;

import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfig;
import com.bi.server.db.BIConstants;
import com.bi.server.util.FileUtils;
import com.bi.server.util.Utils;

public class FileAppender implements Appender<Void> {

    private BIConstants.BIModel model;
    public FileAppender(BIConstants.BIModel model) {
        this.model = model;
    }

    @Override
    public Void doAppend() {
        BIConfig config = BIManager.getInstance().getConfig();

        String biUrl = config.isUseTestServer ? config.testBiServer : (TextUtils.isEmpty(model.url) ? config.biServer : model.url);
        String logData = model.postJson;
        // The file name comes from Utils.getCurrentHour(), so records written while that value is
        // the same end up in one file.
        String biFileName = Utils.getCurrentHour() + ".txt";
        FileUtils.saveFilesFile(BIManager.getInstance().getContext(),"bi", biFileName,"\r\n"+ biUrl+" "+logData);
        return null;
    }
}
