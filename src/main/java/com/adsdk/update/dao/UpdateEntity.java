/*
 * Response model for the update check: a status and message, plus data holding a version code, a
 * download URL and an MD5 for an SDK package.
 */
package com.adsdk.update.dao;

public class UpdateEntity
{
    public int status;
    public String message;
    public UpdateInfo data;

    public class UpdateInfo{
        public int versionCode;
        public String sdkUrl;
        public String sdkMd5;

    }
}
