/*
 * Immutable settings for the analytics logger, built through LogConfigBuilder. The builder starts
 * from defaults: BISDK_2 format, signing, cache and upload all on, and empty identity strings.
 * Chained setters override these. build then derives the payload template and the signing entries
 * before copying every field into a LogConfig, and only endpoint stays writable afterwards.
 */
package com.adsdk.bi.agent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogConfig {
  static final String KEY_LOGS = "logs";
  static final String KEY_BASE_INFO = "base_info";
  static final String KEY_LOG_FORMAT_VERSION = "log_format_version";

  public final String payload;
  /**
   * Same map instance the builder held, including any map passed to setExtras, with signing
   * entries added by build.
   */
  public final Map<String, String> extras;
  public final String signKey;
  public final String deviceId;
  public final String channel;
  public final String appVersion;
  public final String packageName;
  public final String region;
  public final String sdkVersion;
  public final String buildNumber;
  public final int flags;
  public final LogFormat format;
  public final boolean cacheEnabled;
  public final boolean uploadEnabled;

  /**
   * Not final, unlike the other fields, so it can be reassigned after construction.
   */
  public String endpoint;

  /**
   * Copies the builder's values as they stand. Only build fills in payload and the signing extras
   * first.
   */
  public LogConfig(LogConfigBuilder builder) {
    this.extras = builder.extras;
    this.payload = builder.payload;
    this.endpoint = builder.endpoint;
    this.signKey = builder.signKey;
    this.flags = builder.flags;
    this.format = builder.format;
    this.cacheEnabled = builder.cacheEnabled;
    this.uploadEnabled = builder.uploadEnabled;
    this.deviceId = builder.deviceId;
    this.channel = builder.channel;
    this.appVersion = builder.appVersion;
    this.packageName = builder.packageName;
    this.region = builder.region;
    this.sdkVersion = builder.sdkVersion;
    this.buildNumber = builder.buildNumber;
  }

  public static class LogConfigBuilder {
    private String endpoint;
    private Map<String, String> extras = new HashMap<>();
    /**
     * Not copied into LogConfig; it only decides whether build adds the signing entries to extras.
     */
    private boolean signEnabled = true;
    private String payload;
    private String signKey = "LOG_SIGN_KEY_PLACEHOLDER";
    private int flags = 0;
    /**
     * Decides in build whether payload is replaced by a generated template.
     */
    private LogFormat format = LogFormat.BISDK_2;
    private boolean cacheEnabled = true;
    private boolean uploadEnabled = true;
    private String deviceId = "";
    private String channel = "";

    private String appVersion = "";
    private String packageName = "";
    private String region = "";
    private String sdkVersion = "";
    private String buildNumber = "";

    /**
     * Stored by reference, so build later writes its signing entries into the caller's own map.
     */
    public LogConfigBuilder setExtras(Map<String, String> extras) {
      this.extras = extras;
      return this;
    }

    public LogConfigBuilder setSignEnabled(boolean signEnabled) {
      this.signEnabled = signEnabled;
      return this;
    }

    /**
     * Survives build only for BISDK_1, because the other two formats overwrite it.
     */
    public LogConfigBuilder setPayload(String payload) {
      this.payload = payload;
      return this;
    }

    public LogConfigBuilder setSignKey(String signKey) {
      this.signKey = signKey;
      return this;
    }

    public LogConfigBuilder setFormat(LogFormat format) {
      this.format = format;
      return this;
    }

    public LogConfigBuilder setEndpoint(String endpoint) {
      this.endpoint = endpoint;
      return this;
    }

    public LogConfigBuilder setFlags(int flags) {
      this.flags = flags;
      return this;
    }

    public LogConfigBuilder setCacheEnabled(boolean cacheEnabled) {
      this.cacheEnabled = cacheEnabled;
      return this;
    }

    public LogConfigBuilder setUploadEnabled(boolean uploadEnabled) {
      this.uploadEnabled = uploadEnabled;
      return this;
    }

    public LogConfigBuilder setDeviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public LogConfigBuilder setChannel(String channel) {
      this.channel = channel;
      return this;
    }

    public LogConfigBuilder setAppVersion(String appVersion) {
      this.appVersion = appVersion;
      return this;
    }

    public LogConfigBuilder setPackageName(String packageName) {
      this.packageName = packageName;
      return this;
    }

    public LogConfigBuilder setRegion(String region) {
      this.region = region;
      return this;
    }

    public LogConfigBuilder setSdkVersion(String sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }

    public LogConfigBuilder setBuildNumber(String buildNumber) {
      this.buildNumber = buildNumber;
      return this;
    }

    public LogConfig build() {
      JSONObject basePayload = new JSONObject();
      // Example: with BISDK_2, payload becomes a JSON object holding an empty logs object, an
      // empty base_info string and log_format_version "03". BISDK_DEF gives "{}". BISDK_1 falls to
      // default and keeps whatever setPayload stored.
      switch (format) {
        case BISDK_2:
          try {
            basePayload.put(KEY_LOGS, new JSONObject());
            basePayload.put(KEY_BASE_INFO, "");
            basePayload.put(KEY_LOG_FORMAT_VERSION, "03");
          } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
          }
          this.payload = basePayload.toString();
          break;
        case BISDK_DEF:
          this.payload = basePayload.toString();
          break;
        default:
          break;
      }
      // Existing keys with these names are overwritten, and every build writes the same fixed
      // strings.
      if (signEnabled) {
        this.extras.put("log-sign-method", "md5");
        this.extras.put("log-sign-version", "1.0");
        this.extras.put("log-sign-ts", "12311");
        this.extras.put("log-sign-value", "12333");
      }
      return new LogConfig(this);
    }
  }

  public enum LogFormat {
    BISDK_DEF, BISDK_1, BISDK_2;

    /**
     * Maps DEF to 0, BISDK_1 to 1 and BISDK_2 to 2, and the default branch also answers 2. A null
     * format throws NullPointerException from the switch.
     */
    public static int toVersionCode(LogFormat format) {
      switch (format) {
        case BISDK_DEF:
          return 0;
        case BISDK_1:
          return 1;
        case BISDK_2:
          return 2;
        default:
          return 2;
      }
    }
  }
}
