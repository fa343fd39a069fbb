/*
 * Collects the app fields that the AdRequest constructor copies; clickUrl becomes its downloadUrl,
 * and withAdInfo returns this for chaining.
 */
package com.norvabex.sspsdk.internal;

public final class AdRequestBuilder {
    public String packageName;
    public String appId;
    public String appName;
    public String iconUrl;
    public String deeplink;
    public String clickUrl;
    public AdInfo adInfo;

    public AdRequestBuilder withAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        return this;
    }
}
