/*
 * The constructor sets only isSuccess; content and errMsg start null and are filled in afterwards
 * by whoever builds the result.
 */
package com.galmebex.lib.hybridad.ericlib.asynctask;

/**
 * The outcome of an HTTP request: on success the body in content, otherwise the reason in errMsg.
 */
public class AsyncHttpRequestResult {
    public boolean isSuccess;
    public String content;
    public String errMsg;

    public AsyncHttpRequestResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
