package com.adsdk.util;

public class CacheFileEntry {
  /**
   * ***********************************************
   * Properties
   * ***********************************************
   */
  public String key = "";
  /**
   * The url of this file.
   */
  public String remoteUrl = "";
  /**
   * The file name of this file.
   */
  public String fileName;
  /**
   * The file path.
   */
  public String filePath;
  /**
   * The file data.
   */
  public byte[] data;
  /**
   * Whether the file is complete.
   */
  public boolean complete;
  /**
   * Starts at -1 until a length is assigned.
   */
  public long totalLength = -1;

  public CacheFileEntry() {
  }

  public String getTempFileName() {
    // Appends ".tmp", so "a.mp4" gives "a.mp4.tmp". A null fileName gives "null.tmp".
    return this.fileName + ".tmp";
  }
}
