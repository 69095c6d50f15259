/*
 * Reports whether the device has a connected network and finds the device's MAC addresses. The
 * wired (eth0) and wireless (wlan0) results are cached in static fields, so a lookup is repeated
 * only while its cache is still empty. Below Gingerbread the addresses come from the Wi-Fi service
 * or sysfs files. From Gingerbread on they are built from NetworkInterface hardware bytes.
 * getMacAddress combines the two, falling back from wired to wireless.
 */
package com.adsdk.bi.server.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetUtils {

	private static final String TAG = "NetUtils";
	/**
	 * Empty means not yet found; both getters run their lookup again on every call while their
	 * cache is empty.
	 */
	private static String wiredMacCache = "";
	private static String wirelessMacCache = "";
	/**
	 * When the Wi-Fi service reports this value, the pre-Gingerbread path reads the wlan0 sysfs
	 * file instead.
	 */
	private static String DEFAULT_MAC = "02:00:00:00:00:00";
	
	/** 检测是否联网 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// A null active network counts as disconnected.
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * @return 优先返回有线MAC
	 */
	public static String getMacAddress(Context context) {
		// Called for its side effect of filling wiredMacCache. When no eth0 address is found, the
		// wireless address is stored into wiredMacCache, so later calls here and to
		// getWiredMacAddress return it without another lookup.
		getWiredMacAddress();
		if (TextUtils.isEmpty(wiredMacCache)) {
			wiredMacCache = getWirelessMacAddress(context);
		}
		return wiredMacCache;
	}
	
	/**
	 * 获取有线MAC
	 */
	public static String getWiredMacAddress() {
		if (TextUtils.isEmpty(wiredMacCache)) {
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					// Keeps the first 17 characters, the length of six two-digit hex pairs joined
					// by five colons. A shorter text makes substring throw, which the catch logs,
					// and the cache stays empty.
					wiredMacCache = FileUtils.readText("/sys/class/net/eth0/address")
							.toUpperCase().substring(0, 17);
				} else {
					List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
					// Every interface is scanned, but only the one named eth0 writes the cache;
					// with no eth0 the cache stays empty.
					for (NetworkInterface nif : all) {
						if (!nif.getName().equalsIgnoreCase("eth0"))
							continue;

						byte[] macBytes = nif.getHardwareAddress();
						if (macBytes == null) {
							wiredMacCache = "";
						} else {
							StringBuilder macBuilder = new StringBuilder();
							for (byte b : macBytes) {
								// Each byte becomes two upper-case hex digits and a colon, so
								// bytes 0x1A and 0x2B give "1A:2B:" before the trailing colon is
								// removed.
								macBuilder.append(String.format("%02X:", b));
							}

							if (macBuilder.length() > 0) {
								macBuilder.deleteCharAt(macBuilder.length() - 1);
							}
							wiredMacCache = macBuilder.toString();
						}
					}
				}
			} catch (Exception ex) {
				// The cache is not set on failure, so the next call retries the lookup.
				Log.d(TAG, "getWiredMac IOException: " + ex.toString());
			}
		}
		return wiredMacCache;
	}

	/**
	 * 获取无线MAC
	 */
	public static String getWirelessMacAddress(Context context) {
		if (TextUtils.isEmpty(wirelessMacCache)) {
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					// 2.2
					WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = (null == wifiMgr ? null: wifiMgr.getConnectionInfo());
					wirelessMacCache = wifiInfo.getMacAddress();
					if (DEFAULT_MAC.equals(wirelessMacCache)) {
						wirelessMacCache = FileUtils.readText("/sys/class/net/wlan0/address")
								.toUpperCase().substring(0, 17);
					}
					// A null address becomes empty so that the equals checks and toUpperCase after
					// the try run on a string.
					if (wirelessMacCache == null) {
						wirelessMacCache = "";
					}
				} else {
					// enumerate all interface
					List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
					for (NetworkInterface nif : all) {
						if (!nif.getName().equalsIgnoreCase("wlan0"))
							continue;

						byte[] macBytes = nif.getHardwareAddress();
						if (macBytes == null) {
							wirelessMacCache = "";
						} else {
							StringBuilder macBuilder = new StringBuilder();
							for (byte b : macBytes) {
								macBuilder.append(String.format("%02X:", b));
							}

							if (macBuilder.length() > 0) {
								macBuilder.deleteCharAt(macBuilder.length() - 1);
							}
							wirelessMacCache = macBuilder.toString();
						}
					}
				}
			} catch (Exception ex) {
				Log.d(TAG, "getWirelessMac->Exception: " + ex.toString());
				// Any failure resets the cache to empty, so the lookup is retried on the next
				// call.
				wirelessMacCache = "";
			}

			// All-zero forms in several notations count as no address and are cleared, so the
			// lookup is repeated on the next call.
			if (wirelessMacCache.equals("00:00:00:00:00:00")
					|| wirelessMacCache.equals("0:0:0:0")
					|| wirelessMacCache.equals("00.00.00.00.00.00")
					|| wirelessMacCache.equals("0.0.0.0")
					|| wirelessMacCache.equals("000000000000")) {
				wirelessMacCache = "";
			}

			// The cache keeps its original case; only the returned string is upper-cased.
			return wirelessMacCache.toUpperCase();
		} else {
			return wirelessMacCache.toUpperCase();
		}
	}
}
