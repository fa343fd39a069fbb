/*
 * Reports a tracking ping that did not get through.
 */
package com.norvabex.sspsdk.internal;

public final class TrackingCallback implements ResultCallback {
    public final TrackingReporter reporter;
    public final AdData adData;
    public final String url;
    public final String key;
    public final int reportType;

    public TrackingCallback(TrackingReporter reporter, AdData adData, String url, String key, int reportType) {
        this.reporter = reporter;
        this.adData = adData;
        this.url = url;
        this.key = key;
        this.reportType = reportType;
    }

    @Override
    public void onSuccess(Object result) {
    }

    /**
     * The failure goes out as report 67 with the failing URL, the error code as the status, and
     * key, report type and message joined by colons, such as "k:12:timeout".
     */
    @Override
    public void onError(int retCode, String errMsg) {
        HttpResult result = new HttpResult(0, 0);
        result.statusCode = retCode;
        TrackingReporter.reportError(67, adData, url, null, result, key + ":" + reportType + ":" + errMsg);
    }
}
