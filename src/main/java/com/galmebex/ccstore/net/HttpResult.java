/*
 * Holds one POST outcome: success flag, error text and response body.
 */
package com.galmebex.ccstore.net;

public final class HttpResult {
    public boolean success = false;
    public String error;
    public String response;
}
