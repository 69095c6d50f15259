/*
 * Turns an encoded string back into text by undoing a letter shift and then Base64-decoding the
 * result. decodeString calls rotateLetters with -SHIFT, then decodes with Android's Base64 into a
 * String in the platform charset; any failure returns the input unchanged.
 */
package com.adsdk.util;

import android.util.Base64;

public class StringDecoder {
    public static final int SHIFT = 3;
    /**
     * Moves only ASCII letters and wraps within each case; digits, '+', '/' and '=' pass through,
     * e.g. with shift -3 'a' becomes 'x' and 'D' becomes 'A'.
     */
    public static String rotateLetters(String base64Str, int shift) {
        StringBuilder result = new StringBuilder();
        for (char c : base64Str.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                c += shift % 26;
                if (c < 'a') {
                    c += 26;
                }
                if (c > 'z') {
                    c -= 26;
                }
            } else if (c >= 'A' && c <= 'Z') {
                c += shift % 26;
                if (c < 'A') {
                    c += 26;
                }
                if (c > 'Z') {
                    c -= 26;
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    public static String decodeString(String originString) {
        try {
            //先对字母做反向rotate3处理，再用Base64还原成源字符串；失败时返回原字符串
            String decodeStr = rotateLetters(originString, -SHIFT);
            int options = Base64.DEFAULT;
            return new String(Base64.decode(decodeStr, options));
        } catch (Exception e) {
            return originString;
        }
    }

}
