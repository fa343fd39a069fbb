/*
 * One HTTP request. Without a URL it goes to the ad server's ad endpoint; a GET request carries
 * its payload as the query.
 */
package com.norvabex.sspsdk.internal;

public final class HttpRequest {
    public final String method;
    public final String url;
    public final int[] timeouts;
    public final ResultCallback callback;
    public final String payload;
    public final String requestMode;
    public final boolean gdprEnabled;
    public final ResponseParser parser;
    public int[] backupTimeouts;

    public HttpRequest(HttpRequestBuilder builder) {
        method = builder.method;
        url = builder.url != null ? builder.url : AdRequest2.serverUrl() + "/ad";
        timeouts = builder.timeouts;
        callback = builder.callback;
        payload = builder.payload;
        requestMode = builder.requestMode;
        gdprEnabled = builder.gdprEnabled;
        parser = builder.parser;
    }

    public String fullUrl() {
        if (!"GET".equals(method) || StringUtils.isEmpty(payload)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + payload;
    }
}
