package com.adsdk.entity;

/**
 * request Info
 **/
public class RequestData {
	/**
	 * app id
	 */
	public String appId;
	
	/**
	 * apk package id
	 */
	public String packageId;
	
	/**
	 * ad place id
	 */
	public String adPlaceId;
	
	/**
	 * Plain holder: fields stay null or 0 until the caller assigns them.
	 */
	public int apiVersion;
	
	/**
	 * sdk version
	 */
	public String sdkVersion;
	
	/**
	 * MD5 field
	 */
	public String md5;
	
	public String token;
	
	public String appSecret;

    /**
     * 用户ID
     */
    public String uid;
	
	/**
	 * Device and user are nested objects and stay null unless set.
	 */
	public Device device;

    public String suid;

    public static class Device {

		/**
		 * device id
		 */
		public String deviceId;
		
		public String ip;
		
		public String os;
		
		public String model;
		
		public String WiredMac;
		
		public String WifiMac;
		
		public String BtMac;
		
		/**
		 * screen width
		 */
		public int width;
		
		/**
		 * screen height
		 */
		public int height;
		
		public String channel;
		
		/**
		 * area code
		 */
		public String areaCode;
		
		/**
		 * city code
		 */
		public String cityCode;
	}
	public User user;
	/**
	 * User is separate from the uid and suid fields above.
	 */
	public static class User {

		public String type;
		
		/**
		 * user id<br>
		 */
		public String id;
	}
}
