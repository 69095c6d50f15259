/*
 * Carries the outcome of one request: its payload, an extra cause object, a state code, an HTTP
 * code, a success type, any exception, and a back-reference to the RequestInfo.
 */
package com.bi.domain.client.net;

public class ResultInfo {
    private Object data;
    private RequestInfo requestInfo;
    private Object extraCause;
    private int stateCode;
    /**
     * Stays -1 until setHttpCode is called, since neither constructor assigns it.
     */
    private int httpCode = -1;
    private int successType;
    private Exception exception;

    public ResultInfo(Object data , Object extraCause , int stateCode, RequestInfo requestInfo){
        this.data = data;
        this.extraCause = extraCause;
        this.stateCode = stateCode;
        this.requestInfo = requestInfo;
    }

    /**
     * Leaves every field at its default: null references, stateCode and successType 0, and
     * httpCode -1.
     */
    public ResultInfo(){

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

    public int getSuccessType() {
        return successType;
    }

    public void setSuccessType(int successType) {
        this.successType = successType;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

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
