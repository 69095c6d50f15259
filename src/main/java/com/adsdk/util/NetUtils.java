package com.adsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.adsdk.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 网络工具类
 * 获取网络相关信息
 */

public class NetUtils {
    private static final String TAG = "NetUtils";
    // 未初始化Mac值 常量
    private static String mDefaultWifiMac = "02:00:00:00:00:00";
    // 有线Mac值
    private static String mMacAddresss = "";
    // 无线Mac值
    private static String mWirelessMacAddresss = "";

    /**
     * 判断网络是否在线
     *
     * @return true: 在线<br>
     * false: 不在线
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // This needs an active network that is connected, while getNetworkState only checks
        // isAvailable, so the two can disagree while a link is still coming up.
        return info != null && info.isConnected();
    }

    /**
     * 获取连接网线网络的IP
     *
     * @return 有线网络IP
     */
    public static String getWiredIP() {
        String HostIp = "0.0.0.0";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        HostIp = inetAddress.getHostAddress().toString();

                        return HostIp;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.d("WifiPreference IpAdd", ex.toString());
        }
        return HostIp;
    }

    /**
     * 获取wifi网络下的IP
     *
     * @param context
     * @return
     */
    public static String getWirelessIP(Context context) {
        // 获取wifi服务
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();
        // Bytes are taken from the lowest byte upward, so the int 0x0101A8C0 gives C0, A8, 01, 01,
        // which prints as 192.168.1.1.
        byte[] ipAddressBytes = new byte[4];
        ipAddressBytes[0] = (byte) (ipAddress & 0xff);
        ipAddressBytes[1] = (byte) ((ipAddress >> 8) & 0xff);
        ipAddressBytes[2] = (byte) ((ipAddress >> 16) & 0xff);
        ipAddressBytes[3] = (byte) ((ipAddress >> 24) & 0xff);
        String ip = "";
        try {
            InetAddress myIp = InetAddress.getByAddress(ipAddressBytes);
            ip = myIp.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 获取毫无直接连接网络的IP
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getIpAddress(Context context) {
        ConnectivityManager connMagr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMagr.getActiveNetworkInfo();
        String rltIp = "0.0.0.0";
        if (info == null) {
            LogUtil.d(TAG, "info is null");
        } else {
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_ETHERNET) {
                rltIp = getWiredIP();
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                rltIp = getWirelessIP(context);
                if (TextUtils.isEmpty(rltIp) || "0.0.0.0".equals(rltIp)) {
                    LogUtil.d(TAG, "get wifi net false , use get Local ip");
                    rltIp = getWiredIP();
                }
            } else {
                LogUtil.d(TAG, "UnKnow net type " + netType);
            }
        }
        return rltIp;
    }

    /**
     * 获取有线以太网的mac
     *
     * @return
     */
    public static String getWiredMac() {
        try {
            // 根据api版本 获取该值
            if (!TextUtils.isEmpty(mMacAddresss)) {
                return mMacAddresss;
            }
            // Below Gingerbread, NetworkInterface.getHardwareAddress does not exist, so the
            // address is read from sysfs and cut to the 17 characters of an XX:XX:XX:XX:XX:XX
            // form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                // 通过linux文件获取
                String filePath = "/sys/class/net/eth0/address";
                mMacAddresss = FileUtils.loadFileAsString(filePath)
                        .toUpperCase().substring(0, 17);
            } else {
                for (NetworkInterface intf : Collections
                        .list(NetworkInterface.getNetworkInterfaces())) {
                    // Only the interface named eth0 counts; without a hardware address on it, the
                    // cache stays empty.
                    if (!intf.getName().equalsIgnoreCase("eth0")) {
                        continue;
                    }

                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        mMacAddresss = "";
                        continue;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte becomes two upper-case hex digits and a colon, with negative
                        // bytes formatted as unsigned. The trailing colon is then dropped, so
                        // {0x0A,0x1B,0x2C,0x3D,0x4E,0xAB} gives 0A:1B:2C:3D:4E:AB.
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    mMacAddresss = buf.toString();
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getWiredMac IOException: " + e.toString());
        }
        return mMacAddresss;
    }

    /**
     * 获取wifi的mac
     *
     * @param context
     * @return
     */
    public static String getWirelessMac(Context context) {
        try {
            // The cached Wi-Fi value is upper-cased on every return; the wired cache is returned
            // as stored.
            if (!TextUtils.isEmpty(mWirelessMacAddresss)) {
                return mWirelessMacAddresss.toUpperCase();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                // 取mac基本信息 mac地址、IP地址、WiFi状态等。
                WifiManager wifiManager = ((WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE));
                WifiInfo info = null;
                if (wifiManager != null) {
                    info = wifiManager.getConnectionInfo();
                }
                mWirelessMacAddresss = info.getMacAddress();
                // When WifiInfo reports the value held in mDefaultWifiMac, the address is read
                // from wlan0 in sysfs instead.
                if (mDefaultWifiMac.equals(mWirelessMacAddresss)) {
                    String filePath = "/sys/class/net/wlan0/address";
                    mWirelessMacAddresss = FileUtils.loadFileAsString(
                            filePath).toUpperCase().substring(0, 17);
                }
                if (mWirelessMacAddresss == null) {
                    mWirelessMacAddresss = "";
                }
            } else {
                for (NetworkInterface intf : Collections
                        .list(NetworkInterface.getNetworkInterfaces())) {
                    // Same scan as the wired case, restricted to the interface named wlan0.
                    if (!intf.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }

                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        mWirelessMacAddresss = "";
                        continue;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    mWirelessMacAddresss = buf.toString();
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getWirelessMac->Exception: " + e.toString());
            mWirelessMacAddresss = "";
        }
        // All-zero addresses in several spellings count as no address. The cache is cleared so the
        // next call looks again, and an empty string is returned.
        if (mWirelessMacAddresss.equals("00:00:00:00:00:00")
                || mWirelessMacAddresss.equals("0:0:0:0")
                || mWirelessMacAddresss.equals("00.00.00.00.00.00")
                || mWirelessMacAddresss.equals("0.0.0.0")
                || mWirelessMacAddresss.equals("000000000000")) {
            mWirelessMacAddresss = "";
            return "";
        }
        return mWirelessMacAddresss.toUpperCase();
    }

    /**
     * 有线和无线的mac
     *
     * @param context
     * @return
     */
    public static String getAvailableMac(Context context) {
        // 有线优先
        getWiredMac();
        // getWiredMac fills mMacAddresss as a side effect. When it stays empty, the Wi-Fi MAC is
        // stored into that same field, so later getWiredMac calls return the Wi-Fi value without
        // scanning.
        if (TextUtils.isEmpty(mMacAddresss)) {
            mMacAddresss = getWirelessMac(context);
        }
        return mMacAddresss;
    }

    /**
     * 获取ssid
     *
     * @param context
     * @return
     */
    public static String getSsid(Context context) {
        String ssid = "";
        try {
            // getNetworkType reports Wi-Fi as 1, the same as TYPE_WIFI, so only Wi-Fi connections
            // get an SSID; every other type returns "".
            int type = getNetworkType(context);
            if (type == ConnectivityManager.TYPE_WIFI) {
                // WIFI_NETWORK
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = null;
                if (wifiManager != null) {
                    wifiInfo = wifiManager.getConnectionInfo();
                }
                ssid = wifiInfo == null ? "" : wifiInfo.getSSID();
                // SSIDs that come back in double quotes lose their first and last characters, so
                // "\"Home\"" becomes Home.
                if (ssid.startsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    public static String[] getDns() {
        String[] mDnsList = {new String(""), new String("")};
        String[] dnsStr = {"", ""};
        Runtime run = Runtime.getRuntime();
        Process p;
        try {
            // Runs getprop for net.dns1 and then net.dns2 and joins each command's output lines
            // into its own slot. A property with no output leaves its slot empty. Any exception
            // returns null instead of the two-element array.
            for (int i = 1; i <= 2; i++) {
                p = run.exec("getprop net.dns" + i);
                InputStream inputStream = p.getInputStream();
                InputStreamReader isReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(isReader);
                String nextStr = "";
                while ((nextStr = br.readLine()) != null) {
                    dnsStr[i - 1] += nextStr;
                }
                mDnsList[i - 1] = dnsStr[i - 1];
                p.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mDnsList;
    }

    public static String getGate(Context context) {
        String gatewayAddress;
        // The default route from ip route is used first. Only when it is null or empty is
        // ConnectivityManager asked: Ethernet reads getprop, and every other type, including
        // mobile, reads Wi-Fi DHCP info.
        gatewayAddress = getGateFromRouteCmd();
        if (TextUtils.isEmpty(gatewayAddress)) {
            ConnectivityManager connMagr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMagr.getActiveNetworkInfo();
            if (info == null) {
                LogUtil.d(TAG, "Network Info is null");
                return "0.0.0.0";
            } else {
                int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_ETHERNET) {
                    LogUtil.d(TAG, "TYPE_ETHERNET");
                    gatewayAddress = getEthGate();
                } else {
                    LogUtil.d(TAG, "TYPE_OTHER");
                    gatewayAddress = getWlanGate(context);
                }
            }
        }
        // The route's third word can be an interface name instead of an address, e.g. "default dev
        // eth0" gives eth0. Such names and empty values map to 0.0.0.0.
        if ("eth0".equals(gatewayAddress) || "wlan0".equals(gatewayAddress) || "".equals(gatewayAddress)) {
            return "0.0.0.0";
        } else {
            return gatewayAddress;
        }
    }

    /**
     * 获得当前网络类型
     * -1 无网络
     * 0 数据网络
     * 1 WIFI_NETWORK
     * 9 以太网
     */
    public static int getNetworkType(Context context) {
        // Returns -1 when there is no active network or it reports unavailable. Otherwise it
        // returns the ConnectivityManager type code: 0 for mobile, 1 for Wi-Fi, 9 for Ethernet.
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return netType;
        } else {
            netType = networkInfo.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = 1;
                    break;
                default:
                    break;
            }
        }
        return netType;
    }

    /**
     * 网络状态
     *
     * @return 返回当前网络状态。true 有网络， false 没有可用的网络状态
     */
    public static boolean getNetworkState(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 获取wifi信号强度
     *
     * @param context 上下文
     * @return wifi的信号强度。
     */
    public static int getWifiIntensity(Context context) {
        // Returns the current connection's RSSI in dBm, or 0 when Wi-Fi is off or there is no
        // connection info. getWifiIntensityLevel reads that 0 as no signal.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                int wifiRssi = wifiInfo.getRssi();//获取wifi信号强度
                return wifiRssi;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 获取wifi强度值
     *
     * @param context
     * @return
     */
    public static int getWifiIntensityLevel(Context context) {
        // Above -50 dBm gives 2, above -70 gives 1, and anything else gives 0, so -60 gives 1. A
        // return of 0 from getWifiIntensity means no signal and gives 0.
        int wifiRssi = getWifiIntensity(context);
        int xxx;
        if (wifiRssi == 0) {
            xxx = 0;
        } else if (wifiRssi > -50) {
            xxx = 2;
        } else if (wifiRssi > -70) {
            xxx = 1;
        } else {
            xxx = 0;
        }
        return xxx;
    }

    private static String getGateFromRouteCmd() {
        String gate = null;
        try {
            Process proc = Runtime.getRuntime().exec("ip route");
            InputStream is = proc.getInputStream();
            InputStreamReader in = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(in);
            String msg;
            while ((msg = br.readLine()) != null) {
                if (msg.startsWith("default")) {
                    gate = msg.split(" ")[2];
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            gate = null;
        }

        return gate;
    }

    private static String getEthGate() {
        String gateMessage = "";
        try {
            Process proc = Runtime.getRuntime().exec("getprop ");
            InputStream is = proc.getInputStream();
            InputStreamReader in = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(in);
            String msg;
            // 取最后一条匹配的网关属性
            while ((msg = br.readLine()) != null) {
                if (msg.contains("gateway") && msg.contains("eth")) {
                    LogUtil.d(TAG, msg);
                    gateMessage = msg.split(":")[1].trim().replace("[", "").replace("]", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gateMessage;
    }

    private static String getWlanGate(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // The int gateway field is widened to long for long2ip. A null DhcpInfo or WifiManager
            // gives "", which getGate maps to 0.0.0.0.
            DhcpInfo dhcp = wifiManager.getDhcpInfo();
            if (dhcp == null) {
                return "";
            } else {
                // 查询结果为long 型 网关
                return long2ip(dhcp.gateway);
            }
        } else {
            return "";
        }
    }

    private static String long2ip(long ip) {
        int[] b = new int[4];
        b[0] = (int) ((ip >> 24) & 0xff);
        b[1] = (int) ((ip >> 16) & 0xff);
        b[2] = (int) ((ip >> 8) & 0xff);
        b[3] = (int) (ip & 0xff);
        // Octets are printed lowest byte first, the same order as getWirelessIP. For 0x0101A8C0, b
        // is {1,1,168,192}, and the output is 192.168.1.1.
        return Integer.toString(b[3]) + "." + Integer.toString(b[2]) + "."
                + Integer.toString(b[1]) + "." + Integer.toString(b[0]);
    }
}
