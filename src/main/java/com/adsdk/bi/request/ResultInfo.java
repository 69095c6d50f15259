/*
 * Mutable holder for the outcome of a request: response data, the originating RequestInfo, extra
 * cause and status values, an HTTP code and any exception. It is filled through the four-argument
 * constructor or through setters.
 */
package com.adsdk.bi.request;

public class ResultInfo {

    private Object data;    //响应数据
    private RequestInfo requestInfo; //请求数据
    private Object extraCause;     //额外信息
    private int stateCode;   //状态码
    /**
     * Starts at -1 and neither constructor assigns it, so it stays -1 until setHttpCode runs.
     */
    private int httpCode = -1;
    private int extraStatus;
    private Exception exception;

    public ResultInfo() {

    }

    /**
     * Sets only the four given fields; extraStatus stays 0 and exception stays null.
     */
    public ResultInfo(Object data, Object extraCause, int stateCode, RequestInfo requestInfo) {
        this.data = data;
        this.extraCause = extraCause;
        this.stateCode = stateCode;
        this.requestInfo = requestInfo;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getExtraCause() {
        return extraCause;
    }

    public void setExtraCause(Object extraCause) {
        this.extraCause = extraCause;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getExtraStatus() {
        return extraStatus;
    }

    public void setExtraStatus(int extraStatus) {
        this.extraStatus = extraStatus;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Omits extraStatus and exception, so two results that differ only in those print alike.
     */
    @Override
    public String toString() {
        return "ResultInfo{" +
                "data=" + data +
                ", requestInfo=" + requestInfo +
                ", extraCause=" + extraCause +
                ", stateCode=" + stateCode +
                ", httpCode=" + httpCode +
                '}';
    }
}
