package com.adsdk.d.rpc;

/**
 * Exposes build-time information.
 */
public final class BuildInfo {

  /** Current build type. */
  public static final String BUILD_TYPE = "release";

  /** Whether debug features are turned on. */
  public static final boolean DEBUG = false;

  /** Current product flavor. */
  public static final String FLAVOR = "";

  /** Current library package name applicationId */
  public static final String LIBRARY_PACKAGE_NAME = "com.adsdk.rpc.client";

  /** Library version code. */
  public static final int VERSION_CODE = 236;

  /** Library version name */
  public static final String VERSION_NAME = "2.3.6.2-for-adsdk-only";
}
