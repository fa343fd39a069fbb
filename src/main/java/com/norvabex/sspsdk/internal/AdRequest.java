/*
 * One app download: the app, where its apk comes from, and what its install reports carry.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;

public final class AdRequest {
    public final String packageName;
    public final String appId;
    public final String appName;
    public final String iconUrl;
    public final String deeplink;
    public final String downloadUrl;
    public final AdInfo adInfo;
    /** 0 and 5: install reports only when the server's switch "lcsw" is "1". */
    public int installEventType;
    public int downloadType;
    public String trackingData;
    public Object extraData;

    public AdRequest(AdRequestBuilder builder) {
        packageName = builder.packageName;
        appId = builder.appId;
        appName = builder.appName;
        iconUrl = builder.iconUrl;
        deeplink = builder.deeplink;
        downloadUrl = builder.clickUrl;
        adInfo = builder.adInfo;
        if (adInfo != null) {
            trackingData = adInfo.trackingData;
            installEventType = adInfo.installEventType;
        }
    }

    /** The app's package name, else its app id, else its apk URL. */
    public String getKey() {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        return !TextUtils.isEmpty(appId) ? appId : downloadUrl;
    }
}
