/*
 * Fills the placeholders of tracking URLs: __TS__ (time in ms), __OS__ (OS type), __ANDROIDID__
 * and __UA__ (the SDK's user agent, URL-encoded); third-party URLs take __TS__ in seconds;
 * the ad's own __ADID__ and __IMPID__.
 */
package com.norvabex.sspsdk.internal;

public abstract class TrackingUrlBuilder {
    public static String buildCupidUrl(String url) {
        return fill(url, System.currentTimeMillis());
    }

    public static String buildAdxUrl(String url) {
        return fill(url, System.currentTimeMillis());
    }

    public static String buildThirdPartyUrl(String url) {
        return fill(url, System.currentTimeMillis() / 1000);
    }

    public static String fillAd(String url, AdData adData) {
        if (url == null) {
            return null;
        }
        return url.replace("__ADID__", AdUtils.encode(adData.adId))
                .replace("__IMPID__", AdUtils.encode(adData.impressionId));
    }

    public static String fill(String url, long time) {
        if (url == null) {
            return null;
        }
        DeviceInfo device = DeviceInfo.INSTANCE;
        String result = url.replace("__TS__", String.valueOf(time)).replace("__OS__", device.osType);
        if (result.contains("__ANDROIDID__")) {
            result = result.replace("__ANDROIDID__", AdUtils.encode(device.androidIdOrFallback()));
        }
        if (result.contains("__UA__")) {
            result = result.replace("__UA__", AdUtils.encode(device.userAgent()));
        }
        return result;
    }
}
