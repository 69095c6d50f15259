/*
 * Computes MD5 digests of strings, byte arrays and files and returns them as lowercase hex.
 * getMD5String and checkMd5 go through md5, and md5File feeds the file through a digest in 1 KB
 * chunks. Both paths end in toHex, which writes two characters per byte by way of appendHexByte
 * and the hexDigits table. No field is written, so calls share nothing but that read-only table.
 */
package com.bi.server.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for simple MD5 digests. All static methods can be called concurrently
 * from multiple threads.
 */
public class MD5Util {

    /** Table used to turn a byte array into a hex string. */
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };


    /**
     * Returns the md5 digest of a string in a 32-byte hex string in lower case.
     *
     * @param s the string to hash, encoded with the platform default charset
     * @return a String with 32 hexadecimal digits.
     * @throws NullPointerException if s is null.
     */
    public static String getMD5String(String s) {
        // Uses the platform default charset, so a non-ASCII string can give different digests on
        // systems whose defaults differ.
        byte[] bytes = s.getBytes();
        return md5(bytes);
    }

    /**
     * Simple validator to check that a given string s, when digested
     * returns the same digest d as the one already passed.
     *
     * @param s the string to hash
     * @param d the digest that has been previously calculated for s by someone else
     * @return true if getMD5String(s) yields the  same digest d
     * @throws NullPointerException if s is null
     */
    public static boolean checkMd5(String s, String d) {
        String actual = getMD5String(s);
        // Comparison is case-sensitive, so d must be lowercase hex to match. A null d gives false.
        return actual.equals(d);
    }

    /**
     * Returns the md5 digest of file contents as a string of 32 hexadecimal digits.
     *
     * @param source the file whose contents are hashed
     * @return MD5 digest of the file contents
     * @throws NullPointerException if source is null.
     */
    public static String md5File(File source) throws IOException {
        // The file is opened before the digest is obtained, so a missing file throws
        // FileNotFoundException from here.
        InputStream in = new FileInputStream(source);
        byte[] buffer = new byte[1024];
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Starts from an empty digest state before any chunk is added.
        md5.reset();
        int count;
        // Only the count bytes read this round are hashed, so a short final chunk is not padded
        // with stale buffer contents.
        while ((count = in.read(buffer)) > 0) {
            md5.update(buffer, 0, count);
        }
        in.close();
        // digest finishes the hash and returns 16 bytes, which toHex turns into 32 characters.
        byte[] digest = md5.digest();
        md5.reset();

        return toHex(digest);
    }

    /**
     * Returns the md5 digest of a byte array as a string of 32 hexadecimal digits.
     *
     * @param source the byte array to turn into an MD5 string
     * @return MD5 digest of byte[]
     * @throws NullPointerException if source is null.
     */
    public static String md5(byte[] source) {
        // A new MessageDigest is obtained per call because instances are not thread-safe; this is
        // what lets the static methods run concurrently.
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The whole array goes in one update; an empty array still gives a 32-character digest,
        // the MD5 of no input.
        md5.update(source);
        byte[] digest = md5.digest();
        md5.reset();
        return toHex(digest);
    }

    /**
     * Returns a part of a byte array as a lower case hex string.
     *
     * @param bytes the bytes to turn into a hex string
     * @param offset the offset into the byte array of the data to print
     * @param length the number of bytes to print
     * @return hex string
     */
    private static String toHex(byte[] bytes, int offset, int length) {
        // Each byte becomes two hex characters, so a 16-byte MD5 digest yields 32 characters.
        StringBuffer s = new StringBuffer(2 * length);
        // offset + length must not exceed bytes.length, or the loop throws
        // ArrayIndexOutOfBoundsException.
        int endIndex = offset + length;

        for (int i = offset; i < endIndex; ++i) {
            appendHexByte(bytes[i], s);
        }
        return s.toString();
    }

    /**
     * Returns a byte array as a lower case hex string.
     *
     * @param bytes the bytes to turn into a hex string
     * @return hex string
     */
    private static String toHex(byte[] bytes) {
        // Covers the full array; the three-argument form is reached only through this call.
        return toHex(bytes, 0, bytes.length);
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Masking before the shift keeps the index in 0..15 even for negative bytes, because it
        // removes sign extension. For example, (byte) 0xAB gives high 0xA ('a') and low 0xB ('b').
        // The order of hexDigits must therefore stay 0-9 then a-f.
        char high = hexDigits[(b & 0xf0) >> 4];
        // The low nibble needs no shift, and masking with 0xf alone already removes any sign bits.
        char low = hexDigits[b & 0xf];
        buf.append(high);
        buf.append(low);
    }
}
