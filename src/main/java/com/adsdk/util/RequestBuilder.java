/*
 * Builds the signed body of an ad request. App, user and device fields are gathered from DevUtils
 * and ConfigUtils into a RequestData, which is serialised to JSON with Gson and Base64 encoded.
 * The encoded text is then paired with an MD5 digest. getAdPlace is public and non-final, so a
 * subclass can override it to fill the ad place id.
 */
package com.adsdk.util;

import com.adsdk.entity.RequestData;
import com.adsdk.entity.RequestInfo;
import com.google.gson.Gson;

/**
 * 请求实体构建
 */

public class RequestBuilder {
    public RequestInfo build() {
        RequestInfo requestInfo = new RequestInfo();
        RequestData requestData = requestDataBuilder();
        //base64编码
        requestInfo.data = android.util.Base64.encodeToString(new Gson().toJson(requestData).getBytes(), android.util.Base64.NO_WRAP);
        // The digest is taken over the encoded data followed by a fixed suffix, not over the raw
        // JSON.
        String md5Param = requestInfo.data + "YOUR_MD5_SALT";
        requestInfo.md5 = MD5Util.getMD5String(md5Param);
        return requestInfo;
    }

    private RequestData requestDataBuilder() {
        RequestData requestData = new RequestData();
        requestData.appId = DevUtils.getAppId();
        requestData.appSecret = DevUtils.getAppSecret();
        requestData.packageId = DevUtils.getPackageName();
        requestData.suid = DevUtils.getSuid();
        requestData.token = DevUtils.getToken();
        requestData.adPlaceId = getAdPlace();
        requestData.user = getUserInfo();
        requestData.device = getDeviceInfo();
        requestData.apiVersion = ConfigUtils.getApiVersion();
        requestData.sdkVersion = String.valueOf(ConfigUtils.getSdkVersion());

        return requestData;
    }

    private RequestData.User getUserInfo() {
        RequestData.User user = new RequestData.User();
        user.id = DevUtils.getSuid();
        user.type = "";

        return user;
    }

    private RequestData.Device getDeviceInfo() {
        RequestData.Device device = new RequestData.Device();
        device.ip = DevUtils.getIp();
        device.areaCode = DevUtils.getAreaCode();
        device.cityCode = DevUtils.getCityCode();
        device.model = DevUtils.getProductModel();
        device.channel = "";
        device.width = DevUtils.getScreenWidth();
        device.height = DevUtils.getScreenHeight();
        device.os = "0";
        device.deviceId = DevUtils.getDeviceID();
        device.WiredMac = DevUtils.getWiredMacWithoutColon();
        device.WifiMac = DevUtils.getWirelessMacWithoutColon();
        device.BtMac = "";

        return device;
    }

    public String getAdPlace() {
        // Returning null leaves adPlaceId null, and Gson with its default settings omits null
        // fields from the JSON.
        return null;
    }
}
