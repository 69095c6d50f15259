/*
 * Writes the FileTaskData's bytes to its file path and, when an MD5 is supplied, deletes the
 * written file if its digest does not match. doTask reports success only if the file still exists
 * afterwards.
 */
package com.adsdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.adsdk.util.task.LinkedBaseTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileWriteTask extends LinkedBaseTask {

    public static final String TAG = "FileWriteTask";

    private FileTaskData mTaskData;

    @Override
    public <Params> void inputs(Params params) {
        mTaskData = (FileTaskData) params;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) mTaskData;
    }

    @Override
    public boolean doTask() {
        if (mTaskData == null)
            return false;
        // Any exception, such as a null bytes array, ends the task with false.
        try {
            byte[] bytes = mTaskData.bytes;
            File file = new File(mTaskData.mFilePath);
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[1024];
            int readSize;
            while ((readSize = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readSize);
            }
            fos.close();
            is.close();
            // The check runs before the exists test, so a digest mismatch deletes the file and
            // turns the result into false.
            md5Check();
            return file.exists();
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * The comparison ignores case, so an uppercase expected digest still matches; if hashing
     * fails, the digest stays null and the file is removed as well.
     */
    private void md5Check() {
        if (!TextUtils.isEmpty(mTaskData.mFileMD5)) {
            String orginalFileMd5 = null;
            try {
                orginalFileMd5 = MD5Util.getFileMD5String(new File(mTaskData.mFilePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "file path: " + mTaskData.mFilePath + "| original md5: " + orginalFileMd5 + " | downLoad md5: " + mTaskData.mFileMD5);
            if (orginalFileMd5 == null || !orginalFileMd5.equalsIgnoreCase(mTaskData.mFileMD5)) {
                delete(mTaskData.mFilePath);
            }
        }
    }

    private void delete(String file) {
        File f = new File(file);
        if (f.exists()) {
            f.delete();
        }
    }
}
