/*
 * The answer to a coin reward request: {"code":0} grants the coins; anything else is reported
 * and the listener offers the manual claim.
 */
package com.norvabex.sspsdk.internal;

import org.json.JSONObject;

public final class CoinRewardCallback implements ResultCallback {
    public final TrackingReporter reporter;
    public final AdData adData;
    public final String url;
    public final CoinRewardListener listener;

    public CoinRewardCallback(TrackingReporter reporter, AdData adData, String url, CoinRewardListener listener) {
        this.reporter = reporter;
        this.adData = adData;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to HttpResult; any other type throws ClassCastException.
        HttpResult httpResult = (HttpResult) result;
        JSONObject json = null;
        // A body that does not parse leaves json null, which takes the failure branch.
        try {
            json = new JSONObject(httpResult.body);
        } catch (Exception ignored) {
        }
        // optInt defaults to -1, so a missing code counts as failure: {"code":1} fails and
        // {"code":0} succeeds.
        if (json != null && json.optInt("code", -1) == 0) {
            listener.onResult(true);
        } else {
            // Reports error 68 with the URL, the parsed json and the raw result; onError reports
            // null for both, with the error message instead.
            TrackingReporter.reportError(68, adData, url, json, httpResult, "");
            listener.onResult(false);
        }
    }

    @Override
    public void onError(int retCode, String errMsg) {
        TrackingReporter.reportError(68, adData, url, null, null, errMsg);
        listener.onResult(false);
    }
}
