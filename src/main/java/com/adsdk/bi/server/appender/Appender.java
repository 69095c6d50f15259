package com.adsdk.bi.server.appender;

public interface Appender<T> {

    T append();
}
