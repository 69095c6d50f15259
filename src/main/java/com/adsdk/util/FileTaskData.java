/*
 * Mutable holder for one file task: target directory and path, expected MD5, source URL, size and
 * content bytes.
 */
package com.adsdk.util;

public class FileTaskData {
    public String mFileDir;
    public String mFilePath;
    public String mFileMD5 = "";
    public String urlString = "";
    public boolean needSizeCheck;
    public long byteSize = -1;
    public byte[] bytes;
    /**
     * Appends .tmp to the target path: /data/a.bin gives /data/a.bin.tmp, and a null path gives
     * null.tmp.
     */
    public String getFileTempPath() {
        return mFilePath + ".tmp";
    }

}
