/*
 * Reports connectivity and finds device MAC addresses for the eth0 and wlan0 interfaces. Both
 * addresses are cached in static fields, and a non-empty value is never recomputed while the
 * process lives. getAvailableMac fills the wired cache and, if it is still empty, stores the
 * wireless address in that same field. After that fallback, getWiredMac also returns the wireless
 * address. Addresses are built as uppercase colon-separated hex.
 */
package com.bi.server.util;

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
    private static final String  TAG = "NetUtils";
    /**
     * Cache shared by getWiredMac and getAvailableMac; empty means not yet found.
     */
    private static String mMacAddresss = "";
    /**
     * Wireless cache; it is reset to "" when lookup fails or yields an all-zero form, so the next
     * call tries again.
     */
    private static String mWirelessMacAddresss = "";
    /**
     * If WifiInfo reports exactly this value, the address is read from sysfs instead.
     */
    private static String mDefaultWifiMac = "02:00:00:00:00:00";// default Mac

    /**
     * True only when there is an active network and it is connected; false when no active network
     * exists.
     */
    public  static boolean  isOnline(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnected());
    }

    /**
     * Returns the wired (eth0) Mac address, falling back to the wireless one.
     * @return String
     */
    public static String getAvailableMac(Context context) {
        // Called for its side effect of filling mMacAddresss; its return value is the same field
        // read below.
        getWiredMac();
        if (TextUtils.isEmpty(mMacAddresss)) {
            mMacAddresss = getWirelessMac(context);
        }

        return mMacAddresss;
    }

    /**
     * On releases before 2.3, reads the eth0 address from sysfs and keeps its first 17 chars, the
     * length of "AA:BB:CC:DD:EE:FF". Otherwise it formats the hardware bytes of the interface
     * named eth0. Exceptions are logged and leave the cache unchanged.
     */
    public static String getWiredMac() {
        if(TextUtils.isEmpty(mMacAddresss)) {
            try {
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {
                    mMacAddresss = FileUtils.loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                } else {
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface intf : interfaces) {
                        if (intf.getName().equalsIgnoreCase("eth0")) {
                            byte[] macBytes = intf.getHardwareAddress();
                            if (macBytes == null) {
                                mMacAddresss =  "";
                            } else {
                                StringBuilder macBuilder = new StringBuilder();
                                for (byte b : macBytes) {
                                    // %02X prints a negative byte as its unsigned value, so
                                    // (byte)-1 becomes "FF:". Six bytes give 18 chars, and the
                                    // trailing colon is removed to leave 17.
                                    macBuilder.append(String.format("%02X:",b));
                                }

                                if (macBuilder.length() > 0) {
                                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                                }
                                mMacAddresss = macBuilder.toString();
                            }
                        }
                    }
                }
            }  catch (Exception e) {
                Log.d(TAG,"getWiredMac IOException: "+e.toString());
            }
        }

        return mMacAddresss;
    }

    /**
     * Finds the wlan0 address, through WifiManager on releases before 2.3 and through
     * NetworkInterface on later ones. It returns the address in uppercase, or "" when none is
     * found or it is an all-zero form.
     */
    public static String getWirelessMac(Context context) {
        if (TextUtils.isEmpty(mWirelessMacAddresss)) {
            try {
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {//if Version less 2.3
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                    // If the WifiManager is null, info is null and this line throws; the catch
                    // below then sets the cache to "".
                    mWirelessMacAddresss = info.getMacAddress();
                    // read from sysfs when only the default Mac is reported
                    if ( mDefaultWifiMac.equals(mWirelessMacAddresss)) {

                        mWirelessMacAddresss = FileUtils.loadFileAsString("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
                    }

                    if (mWirelessMacAddresss == null) {
                        mWirelessMacAddresss = "";
                    }

                } else {
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface intf : interfaces) {
                        if (intf.getName().equalsIgnoreCase("wlan0")) {
                            byte[] macBytes = intf.getHardwareAddress();
                            if (macBytes == null) {
                                mWirelessMacAddresss = "";
                            } else {
                                StringBuilder macBuilder = new StringBuilder();
                                for (byte b : macBytes) {
                                    macBuilder. append(String.format("%02X:",b));
                                }

                                if (macBuilder.length() > 0) {
                                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                                }
                                mWirelessMacAddresss = macBuilder.toString();
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                Log.d(TAG,"getWirelessMac->Exception: "+ex.toString());
                mWirelessMacAddresss = "";
            }

            // These all-zero spellings are treated as no address, so "" is returned and cached,
            // and the lookup runs again on the next call.
            if( (mWirelessMacAddresss.equals("00:00:00:00:00:00")) || (mWirelessMacAddresss.equals("0:0:0:0")) || (mWirelessMacAddresss.equals("00.00.00.00.00.00")) || (mWirelessMacAddresss.equals("0.0.0.0")) || (mWirelessMacAddresss.equals("000000000000"))) {
                mWirelessMacAddresss = "";
                return "";
            }
            // Only the returned string is uppercased; the cache keeps the case it was read in, and
            // the cached path below uppercases again.
            return mWirelessMacAddresss.toUpperCase();
        }

        return mWirelessMacAddresss.toUpperCase();
    }
}
