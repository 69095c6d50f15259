/*
 * Holds only a private log tag constant and defines no methods.
 */
package com.belravex.ad.player.utils;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
}
