/*
 * Holds the URL of one asynchronous HTTP request; the field is package-private and is read within
 * asynctask.
 */
package com.galmebex.lib.hybridad.ericlib.asynctask;

public class AsyncHttpRequestPara {
    String urlString;

    public AsyncHttpRequestPara(String url) {
        this.urlString = url;
    }
}
