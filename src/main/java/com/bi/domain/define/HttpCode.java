/*
 * Integer result codes for the success, general error and host error states.
 */
package com.bi.domain.define;

public class HttpCode {
    public static final int STATE_ERROR = 0;
    public static final int STATE_HOSTERROR = -200;

    public static final int STATE_SUCCESS = 200;
}
