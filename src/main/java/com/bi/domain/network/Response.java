/*
 * Mutable result holder that UrlConnectionHelp.send fills and hands back. Every field starts at
 * its Java default, so a request that throws leaves httpCode 0 and msg null, and only exception
 * and status are set.
 */
package com.bi.domain.network;

/**
 * Result of one UrlConnectionHelp request. status is HttpCode.STATE_SUCCESS (200) when the server
 * answered 200, HttpCode.STATE_HOSTERROR when the host could not be resolved, else
 * HttpCode.STATE_ERROR; msg is the body that came back.
 */
public class Response {
    /**
     * The raw server code is kept apart from status, so a 404 answer has httpCode 404 and status
     * STATE_ERROR.
     */
    private int httpCode;
    private int status;
    private String msg;
    private Exception exception;
    /**
     * UrlConnectionHelp never sets this field, so it stays 0 unless a caller sets it.
     */
    private long lastStashTime;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public long getLastStashTime() {
        return lastStashTime;
    }

    public void setLastStashTime(long lastStashTime) {
        this.lastStashTime = lastStashTime;
    }
}
