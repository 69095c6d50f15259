/*
 * Holds the outcome of one HTTP request: network state, response body, status code.
 */
package http;

public class HttpNetResult {

    /**
     * 网络状态
     */
    public int mState;

    /**
     * 服务器返回页面
     */
    public String mResult;

    /**
     * http网络状态码 200... 404
     */
    public int mHttpNetCode;
}
