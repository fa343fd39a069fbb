/*
 * The outcome of one ad request: the request, its answer and the ads it delivered.
 */
package com.norvabex.sspsdk.internal;

public final class AdCallback2 {
    public final AdRequest2 request;
    public HttpResult result;
    public AdGroup group;

    public AdCallback2(AdRequest2 request) {
        this.request = request;
    }
}
