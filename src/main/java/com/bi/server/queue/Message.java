/*
 * A plain mutable holder for a queued message, with its kind, log count and session id.
 */
package com.bi.server.queue;

public class Message {

    public MessageType type;
    public int logCount;
    public String sessionId;

    public enum MessageType {
        SCHEDULE, COUNT
    }
}
