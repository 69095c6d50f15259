/*
 * Plain data holder for a request: app credentials, API version, uid and package id, plus a nested
 * Device with hardware, network and place details and a nested User with type and id.
 */
package com.adsdk.location.dao;

public class RequestInfo {

    public String md5;
    public String appId;
    public String appSecret;
    public int apiVersion;
    public String uid;
    public Device device;
    public User user;
    public String packageId;

    public static class Device {
        public String model;
        public int os;
        public String version;
        public String desc;
        public String deviceId;
        public String ip;
        public String BtMac;
        public String WifiMac;
        public String WiredMac;
        public String serialNumber;
        public String channel;
        public String city;
        public String province;
        public String cityCode;
    }

    public static class User {
        public String type;
        public String id;
    }
}
