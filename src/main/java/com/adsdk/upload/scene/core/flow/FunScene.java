/*
 * BaseScene subclass that adds no members and only inherits the static posting helpers.
 */
package com.adsdk.upload.scene.core.flow;

public class FunScene extends BaseScene {

}
