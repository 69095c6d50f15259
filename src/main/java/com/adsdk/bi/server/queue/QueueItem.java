/*
 * A message for QueueManager's queue: its type, text content and priority.
 */
package com.adsdk.bi.server.queue;

public class QueueItem {

    public MessageType type;
    public String content;
    public int priority;

    public enum MessageType{
        SCHEDULE, COUNT;
    }

}
