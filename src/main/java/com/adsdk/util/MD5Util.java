/*
 * Computes MD5 digests and renders them as 32 lowercase hex characters. getMD5String hashes a
 * string's bytes, getFileMD5String streams a file in 1024-byte blocks, and both end in toHex. Each
 * call gets its own MessageDigest, so calls from different threads do not share digest state.
 */
package com.adsdk.util;

import com.adsdk.LogUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 util
 */
public class MD5Util {
    protected static char hexDigits[] =
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    protected static MessageDigest messageDigest = null;
    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            ThrowableExtension.printStackTrace(nsaex);
        }
    }

    /**
     * MD5 string
     * 
     * @param str
     * @return
     */
    public static String getMD5String(String str) {
        // String.getBytes uses the platform default charset, so a non-ASCII string is hashed in
        // that encoding.
        return md5(str.getBytes());
    }

    /**
     * The comparison is exact and case-sensitive against lowercase hex, so an uppercase expected
     * value does not match.
     */
    public static boolean verify(String str, String md5hex) {
        return getMD5String(str).equals(md5hex);
    }

    public static String md5(byte[] bytes) {
        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            ThrowableExtension.printStackTrace(nsaex);
        }

        msgDigest.update(bytes);

        byte[] digest = msgDigest.digest();
        msgDigest.reset();
        return toHex(digest);
    }
    
    /**
     * IOException from opening or reading the file passes to the caller.
     */
    public static String getFileMD5String(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        int len = 0;
        byte[] buffer = new byte[1024];

        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            ThrowableExtension.printStackTrace(nsaex);
        }
        msgDigest.reset();
        LogUtil.d("Md5Check", "before read buffer" );
        // Reads until read returns -1; for example, a 2500-byte file is fed as 1024, 1024 and 452
        // bytes.
        while ((len = in.read(buffer)) > 0) {
            msgDigest.update(buffer, 0, len);
        }
        in.close();
        LogUtil.d("Md5Check", "before digest" );

        byte[] digest = msgDigest.digest();
        msgDigest.reset();
        LogUtil.d("Md5Check", "before bufferToHex" );
        return toHex(digest);
    }

    private static String toHex(byte[] buffer) {
        return toHex(buffer, 0, buffer.length);
    }

    /**
     * The buffer is sized at 2 * len because each byte yields two characters; a 16-byte digest
     * gives 32.
     */
    private static String toHex(byte[] buffer, int start, int len) {
        StringBuffer sb = new StringBuffer(2 * len);

        int end = start + len;

        for (int i = start; i < end; i++) {
            appendHex(buffer[i], sb);
        }

        return sb.toString();
    }

    private static void appendHex(byte b, StringBuffer sb) {
        // b is promoted to int with sign extension, but the masks keep only its low eight bits.
        // Byte -1 (0xff) gives indices 15 and 15, so "ff", and byte 10 gives 0 and 10, so "0a".
        char c0 = hexDigits[(b & 0xf0) >> 4];
        char c1 = hexDigits[b & 0xf];

        sb.append(c0);
        sb.append(c1);
    }
}
