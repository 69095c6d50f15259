/*
 * Asks an HTTPDNS server to resolve a domain, using DES-encrypted hex text. lookup encrypts the
 * domain and formats it with the account id into the DnsConstants template. It then issues a GET
 * through HttpClient and decrypts the body in place. encrypt and decrypt build the same key from
 * desKey and return an empty string instead of throwing.
 */
package com.adsdk.bi.dns.resolve;

import com.adsdk.bi.common.DnsConstants;
import com.adsdk.bi.net.HttpClient;
import com.adsdk.bi.net.HttpResult;
import com.adsdk.bi.util.DomainBiLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DnsParser {
    private static final String tag = "DNSPARSER";
    private static final String accountId = "YOUR_DNS_ID";
    private static final String desKey = "YOUR_KEY";

    /**
     * 通过HTTPDNS解析域名 domain 域名，失败时返回null
     */
    public static HttpResult lookup(String domain) {
        HttpResult result;
        try {
            String encoded = encrypt(domain);
            String url = String.format(DnsConstants.DNS_URL_TEMPLATE, encoded, accountId);
            result = HttpClient.get(url, null);
            // The returned HttpResult is reused with its body replaced by plaintext; a decrypt
            // failure leaves the body empty, which DnsCache treats as invalid and does not cache.
            result.setBody(decrypt(result.getBody()));
        } catch (Exception e) {
            DomainBiLogger.error(tag, "get dns error", e);
            result = null;
        }
        return result;
    }

    public static String encrypt(String plain) {
        String encoded;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(desKey.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // ECB with PKCS5 padding rounds up to whole 8-byte blocks: an 11-byte domain becomes
            // 16 bytes, or 32 hex characters; an 8-byte one gains a full padding block and also
            // becomes 16.
            byte[] secureData = cipher.doFinal(plain.getBytes("utf-8"));
            encoded = toHex(secureData);
        } catch (Exception e) {
            encoded = "";
            DomainBiLogger.error(tag, "dns encrypt error", e);
        }
        return encoded;
    }

    public static String decrypt(String encrypted) {
        String decoded;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(desKey.getBytes("utf-8"), "DES");

            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            // 用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // 正式执行解密操作
            byte[] decryptedData = cipher.doFinal(fromHex(encrypted));
            decoded = new String(decryptedData, "utf-8");
        } catch (Exception e) {
            decoded = "";
            DomainBiLogger.error(tag, "dns encrypt error", e);
        }

        return decoded;
    }

    /**
     * 字节数据 转换为 十六进制 String
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        if (data == null || data.length <= 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns a signed byte into 0–255, so -1 becomes 255 and prints as
            // "ff"; a single digit such as "a" gets a leading 0.
            int v = data[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 十六进制 String 转换为 字节数据
     */
    public static byte[] fromHex(String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return null;
        }
        // Upper-casing lets the lowercase output of toHex parse, since charToNibble only knows
        // capital letters.
        hexStr = hexStr.toUpperCase();
        // Integer division halves the length, so "0aff" yields two bytes, 10 and (byte) 255 = -1,
        // and an odd trailing character is dropped.
        int length = hexStr.length() / 2;
        char[] hexChars = hexStr.toCharArray();
        byte[] result = new byte[length];
        for (int i = 0; i < length; ++i) {
            int positionHigh = i * 2;
            result[i] = (byte) (charToNibble(hexChars[positionHigh]) << 4 | charToNibble(hexChars[positionHigh + 1]));
        }
        return result;
    }

    private static byte charToNibble(char c) {
        String mHexStr = "0123456789ABCDEF";
        return (byte) mHexStr.indexOf(c);
    }
}
