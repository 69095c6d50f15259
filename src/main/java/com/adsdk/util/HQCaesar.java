/*
 * Shifts ASCII letters by a fixed amount, and reverses that shift to recover Base64-encoded text.
 */
package com.adsdk.util;

import android.util.Base64;

public class HQCaesar {

    public final static int K = 3;

    /**
     * encrypt the text
     *
     * @param text the text
     * @param k shift applied to each letter
     * @return the shifted text
     */
    public static String encrypt(String text, int k) {
        final StringBuilder result = new StringBuilder();
        for (char character : text.toCharArray()) {
            if (character >= 'a' && character <= 'z') {
                // k % 26 keeps the shift within one alphabet and a single wrap fixes any overflow,
                // so 'y' with k 3 becomes 'b' and 'b' with k -3 becomes 'y'; other characters pass
                // through unchanged.
                character += k % 26;
                if (character < 'a')
                    character += 26;
                if (character > 'z')
                    character -= 26;
            } else if (character >= 'A' && character <= 'Z') {
                character += k % 26;
                if (character < 'A')
                    character += 26;
                if (character > 'Z')
                    character -= 26;
            }
            result.append(character);
        }
        return result.toString();
    }

    public static String decrypt(String cryptText) {
        try {
            // Undoes the shift with -K, then Base64-decodes; on any failure the input is returned
            // as is.
            String decodeBase64 = encrypt(cryptText, -K);
            return new String(Base64.decode(decodeBase64, Base64.DEFAULT));
        } catch (Exception e) {
            return cryptText;
        }

    }
}
