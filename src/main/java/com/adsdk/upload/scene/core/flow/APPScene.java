/*
 * Static hooks for app start and exit; both methods have empty bodies.
 */
package com.adsdk.upload.scene.core.flow;

/**
 * app的启动 结束
 */
public class APPScene extends BaseScene {

    public static void recordStart() {

    }

    public static void recordExit() {

    }

}
