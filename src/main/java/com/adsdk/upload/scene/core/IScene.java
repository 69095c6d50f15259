/*
 * Empty marker interface that BaseScene implements for the scene classes.
 */
package com.adsdk.upload.scene.core;

public interface IScene {
}
