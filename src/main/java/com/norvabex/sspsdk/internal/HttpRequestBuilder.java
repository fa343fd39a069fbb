/*
 * Defaults for an HttpRequest: GET, one 10-second timeout, and a null URL meaning the ad endpoint.
 */
package com.norvabex.sspsdk.internal;

public final class HttpRequestBuilder {
    public String method = "GET";
    public String tag;
    public String url;
    public int[] timeouts = {10000};
    public ResultCallback callback;
    public String payload;
    public String requestMode;
    public boolean gdprEnabled;
    public ResponseParser parser;
}
