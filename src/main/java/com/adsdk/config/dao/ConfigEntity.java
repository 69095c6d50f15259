/*
 * Plain data shape of the SDK configuration response returned by ConfigWebApi.config: a status and
 * message wrapping a Data block with switches, a loop interval, ad place type codes and
 * per-ad-place settings.
 */
package com.adsdk.config.dao;

import java.util.List;

public class ConfigEntity {

  public int status;
  public String message;
  public Data data;

  public static class Data {
    public int isOpenSdk;
    public int isOpenSdkRiki;
    public String rikiDomain;
    public int configLoopInterval;
    public String lineCode;
    public AdPlaceType adplaceTypes;
    public List<AdPlaceConfig> adplaceConfig;
  }

  public static class AdPlaceType {
    public String QT;
    public String KP;
    public String XQJZ;
  }

  public static class AdPlaceConfig {
    public String sdkLogoUrl;
    public String supportSdkLogo;
    public String adplaceId;
    public int isOpenAdPlace;

  }
}
