package com.adsdk.d.rpc;

/**
 * Resource ids of the library.
 */
public final class Resources {
  /** String resource ids. */
  public static final class Strings {
    /**
     * Compile-time constant, so callers inline it and must be rebuilt if it changes.
     */
    public static final int app_name = 0x7f040000;
  }
}
