/*
 * Declares the single method each appender implements to produce its result.
 */
package com.bi.server.appender;

public interface Appender<T> {

    T doAppend();
}
