/*
 * Static facade over the scene trackers: custom events and sources go to UIScene, page resume and
 * pause to PageScene, and app start and exit to APPScene. Path records and lookups go to BusScene.
 * BILogHelper reaches the BI pipeline only through onEvent.
 */
package com.adsdk.upload.scene;

import com.adsdk.upload.scene.core.flow.APPScene;
import com.adsdk.upload.scene.core.flow.BaseScene;
import com.adsdk.upload.scene.core.flow.BusScene;
import com.adsdk.upload.scene.core.flow.PageScene;
import com.adsdk.upload.scene.core.flow.UIScene;

import java.util.Map;

public class BaseBIProxy extends BaseScene {
    final static String TAG = "BaseBIProxy";

    public static void onEvent(Map<String, String> map) {
        UIScene.onEvent(map);
    }

    public static void source(Map<String, String> map) {
        UIScene.source(map);
    }

    public static void recordResume(String name) {
        PageScene.recordResume(name);
    }

    public static void recordPause(String name) {
        PageScene.recordPause(name);
    }

    public static void recordStart() {
        APPScene.recordStart();
    }

    public static void recordExit() {
        APPScene.recordExit();
    }

    public static void recordPath(String path, String value) {
        BusScene.recordPath(path, value);
    }

    /**
     * Same as the two-argument form, with an extra show value passed through to BusScene.
     */
    public static void recordPath(String path, String value, String show) {
        BusScene.recordPath(path, value, show);
    }

    public static String getPath(String key) {
        return BusScene.getPath(key);
    }


}
