/*
 * Adds no members; it only inherits LogReporter's static reporting methods.
 */
package com.adsdk.e.a.event.log;

public class ErrorLogger extends LogReporter {
}
