/*
 * Reuses RequestBuilder's request construction and overrides only the ad place, which it looks up
 * in ConfigUtils under the key "KP".
 */
package com.adsdk.openscreen.dao;

import com.adsdk.util.ConfigUtils;
import com.adsdk.util.RequestBuilder;

public class OpenScreenAdRequestBuilder extends RequestBuilder {

    @Override
    public String getAdPlace() {
        return ConfigUtils.getAdPlaceId("KP");
    }
}
