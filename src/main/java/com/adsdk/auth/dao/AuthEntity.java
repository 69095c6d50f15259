/*
 * Gson shape of the auth reply: status, message and a nested data block.
 */
package com.adsdk.auth.dao;

public class AuthEntity {
    public int status;
    public String message;

    public Data data;

    public static class Data{
        public String lineCode;
        public String token;
        public String appId;
        public String suid;
    }
}
