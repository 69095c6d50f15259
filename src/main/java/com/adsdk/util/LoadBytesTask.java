/*
 * Downloads the FileTaskData's URL fully into memory and stores the body in its bytes field, the
 * array FileWriteTask writes to disk; outputs hands back that same object.
 */
package com.adsdk.util;

import com.adsdk.util.task.LinkedBaseTask;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class LoadBytesTask extends LinkedBaseTask {

    private FileTaskData mFileTask;

    @Override
    public <Params> void inputs(Params params) {
        mFileTask = (FileTaskData)params;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult)mFileTask;
    }

    @Override
    public boolean doTask() {
        return downloadBytes();
    }

    private boolean downloadBytes() {
        InputStream is = null;
        ByteArrayOutputStream tempOutStream = null;
        boolean val = false;
        try {
            is = new URL(mFileTask.urlString).openStream();
            tempOutStream = new ByteArrayOutputStream();
            copyStream(is, tempOutStream);
            mFileTask.bytes = tempOutStream.toByteArray();
            // A negative byteSize accepts any length, and a positive one must equal the body
            // length: 2048 expected and 2000 received fails, though the bytes stay set. A byteSize
            // of 0 always fails.
            if (mFileTask.byteSize < 0 || (mFileTask.byteSize > 0 && mFileTask.byteSize == mFileTask.bytes.length)) {
                val = true;
            }
        } catch (Exception ex) {
			ex.printStackTrace();
        } finally {
			closeSilently(tempOutStream);
            closeSilently(is);
        }
        return val;
    }

    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] arrayOfByte = new byte[32768];
        int j;
        while ((j = is.read(arrayOfByte, 0, arrayOfByte.length)) != -1)
            os.write(arrayOfByte, 0, j);
    }

    /**
     * Exceptions from close are printed, not rethrown, including the NullPointerException raised
     * when a stream was never opened.
     */
    private void closeSilently(Closeable c) {
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
