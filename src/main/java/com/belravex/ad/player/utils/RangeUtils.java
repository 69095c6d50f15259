/*
 * Parses a Range value such as "bytes=100-200" into [100, 200]; "bytes=100-" gives [100] because
 * split drops trailing empties, and input without "=" yields null.
 */
package com.belravex.ad.player.utils;

public class RangeUtils {

    public static long[] getRangeFirstNumber(String range) {
        long[] ret = null;
        try {
            String[] vals = range.split("=");
            if (vals.length >= 2) {
                String[] rangesStr = vals[1].split("-");
                ret = new long[rangesStr.length];
                for (int i = 0; i < rangesStr.length; i++) {
                    ret[i] = Long.parseLong(rangesStr[i]);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
