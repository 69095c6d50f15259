/*
 * Single-method contract that processes a RequestInfo together with a ResultInfo and returns an
 * int.
 */
package com.bi.domain.client.net;

public interface INetHandler {
    int handle(RequestInfo requestInfo,ResultInfo resultInfo);
}
