/*
 * Resolves a host name through an HTTP lookup service. The host is DES-encrypted with a fixed key
 * and sent hex-encoded in the query string, and the reply body is hex-decoded and decrypted back
 * into the Response message. encrypt/decrypt and bytesToHex/hexToBytes are mirrored pairs, so
 * decrypt(encrypt(s)) returns s. Failures are logged and never thrown; a failed step yields "" or
 * null instead.
 */
package com.bi.domain.client.dns;

import com.bi.domain.network.Response;
import com.bi.domain.network.UrlConnectionHelp;
import com.bi.domain.util.DomainLog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DNSParser {
    private static final String TAG = "DNSPARSER";
    private static final String encKey = "YOUR_KEY";
    private static final String id = "YOUR_ID";
    /**
     * Returns null when the request throws or sendGet returns null, because setMsg then throws and
     * is caught. If only decryption fails, the Response comes back with an empty message, which
     * DnsParseCache then refuses to cache.
     */
    public static Response getDnsParser(String host) {
        Response response = null;
        try {
            // On an encryption error this is "", so the query goes out with an empty dn value.
            String domain = encrypt(host);
            String url = String.format("http://119.29.29.29/d?dn=%s&id=%s", domain, id);
            response = UrlConnectionHelp.sendGet(url,null);
            response.setMsg(decrypt(response.getMsg()));
        } catch (Exception e) {
            DomainLog.e(TAG, "get dns error", e);
        }
        return response;
    }

    /**
     * ECB with PKCS5 padding rounds up to 8-byte blocks, so a 5-byte host gives 8 cipher bytes and
     * 16 hex characters. The same input always encrypts to the same text.
     */
    public static String encrypt(String message) {
        String result = "";
        try {
            SecretKeySpec key = new SecretKeySpec(encKey.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bytes = cipher.doFinal(message.getBytes("utf-8"));
            result = bytesToHex(bytes);
        } catch (Exception e) {
            DomainLog.e(TAG, "dns encrypt error", e);
        }
        return result;
    }

    public static String decrypt(String message) {
        String result = "";
        try {
            SecretKeySpec key = new SecretKeySpec(encKey.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The reply is treated as hex text and turned into bytes before decryption.
            result = new String(cipher.doFinal(hexToBytes(message)), "utf-8");
        } catch (Exception e) {
            DomainLog.e(TAG, "dns encrypt error", e);
        }
        return result;
    }

    /**
     * Produces two lowercase hex digits per byte. Example: {-1, 10} gives -1 + 256 = 255 as "ff",
     * then 10 padded as "0a", so "ff0a". A null or empty array returns null, not "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            int digital;
            for (int i = 0; i < bytes.length; i++) {
                digital = bytes[i];
                // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255 before
                // formatting.
                if (digital < 0) {
                    digital += 256;
                }
                if (digital < 16) {
                    md5str.append(0);
                }
                md5str.append(Integer.toHexString(digital));
            }
            return md5str.toString();
        } else {
            return null;
        }
    }

    /**
     * Input is upper-cased so that lowercase digits match charToByte's table. Because mid is
     * length / 2, an odd trailing character is ignored. Example: "0a" becomes "0A", giving 0 << 4
     * | 10 = 10. Null or empty input returns null.
     */
    public static byte[] hexToBytes(String src) {
        byte[] byteArray = null;
        int mid = 0;
        char[] buf = null;
        if (src != null && !src.equals("")) {
            src = src.toUpperCase();
            mid = src.length() / 2;
            buf = src.toCharArray();
            byteArray = new byte[mid];
            for (int i = 0; i < mid; i++) {
                // 高四位取自第一个字符，低四位取自第二个字符，按位或合成一个字节
                byteArray[i] = (byte) (charToByte(buf[i * 2]) << 4 | charToByte(buf[2 * i + 1]));
            }
            return byteArray;
        } else {
            return null;
        }
    }

    /**
     * Maps a hex digit to its index in the digit string, for example 'C' to 12.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


}
