package com.adsdk.e.a.event;

/**
 * Event事件接口
 */
public interface EventReporter {

}
