/*
 * Holds constants only, so the code that fetches or stores the plugin uses these names instead of
 * repeating the strings.
 */
package com.adsdk;

/**
 * Names of the SDK plugin file that UpdateManager downloads, and of its folder under filesDir.
 */
public class PluginManager {

    public static final String PLUGIN_NAME = "adsdk_plugin.apk";
    public static final String PLUGIN_UPDATE_DIR = "plugin_update";
}
