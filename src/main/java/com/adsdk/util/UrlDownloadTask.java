/*
 * Runs as a Task that downloads the bytes at a CacheFileEntry's remoteUrl into its data field.
 * process must be called first to store the entry; isSuccess then performs the whole download on
 * each call, and getResult returns that same entry, whose data is set once the stream has been
 * read.
 */
package com.adsdk.util;

import com.adsdk.task.Task;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * @describe 网络下载任务
 */

public class UrlDownloadTask extends Task {

    private CacheFileEntry task;

    @Override
    public <Params> void process(Params param) {
        // An unchecked cast, so a param of any other type throws ClassCastException here.
        task = (CacheFileEntry) param;
    }

    @Override
    public <TResult> TResult getResult() {
        return (TResult)task;
    }

    @Override
    public boolean isSuccess() {
        return download();
    }

    private boolean download() {
        boolean result = false;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(task.remoteUrl);
            URLConnection connection = url.openConnection();
            // Only the read timeout is set; connecting uses the URLConnection default.
            connection.setReadTimeout(15 * 1000);
            is = connection.getInputStream();
            baos = new ByteArrayOutputStream();
            copyStream(is, baos);
            task.data = baos.toByteArray();
            // A negative totalLength counts any completed read as success; zero or a mismatch
            // fails, e.g. totalLength 500 with 480 bytes read returns false though data stays set.
            if (task.totalLength >= 0) {
                if (task.totalLength <= 0 || task.totalLength != task.data.length) {
                    //长度为0或与下载数据长度不一致，下载文件可能不全
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, leaves result false.
            ThrowableExtension.printStackTrace(e);
        } finally {
            // If a stream was never opened, target is null and the NullPointerException is caught
            // and printed inside closeQuietly.
            closeQuietly(baos);
            closeQuietly(is);
        }
        return result;
    }
    
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024 * 32];
        int count = -1;
        // Reads up to 32 KB at a time until read returns -1 at end of stream.
        while ((count = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, count);
        }
    }
    
    private void closeQuietly(Closeable target) {
        try {
            target.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
