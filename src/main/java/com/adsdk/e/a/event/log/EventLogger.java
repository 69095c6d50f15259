/*
 * A LogReporter subclass whose init and release hooks do nothing.
 */
package com.adsdk.e.a.event.log;

public class EventLogger extends LogReporter {

    public static void init() {

    }

    public static void release() {

    }
}
