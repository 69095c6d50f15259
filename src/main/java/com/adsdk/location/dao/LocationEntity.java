/*
 * Gson maps the location service's JSON reply onto these public fields: a status code and message,
 * wrapping a LocationInfo payload of place names, region codes, ISP and coordinates.
 */
package com.adsdk.location.dao;

public class LocationEntity {

    public int status;
    public String message;
    public LocationInfo data;

    public static class LocationInfo {
        public String areaCode;
        public String city;
        public String cityCode;
        public String date;
        public String isp;
        public String ispCode;
        public String latitude;
        public String location;
        public String longitude;
        public String province;
        public String provinceCode;
        public String sourceIP;
        public String town;
        public String townCode;
        public String weatherCode;
    }

}
