/*
 * Requests ads for a slot from the ad server and hands the parsed ads to the listener. The server
 * address is the system property norvabex.ssp.server. A failed request reports code 1, an answer
 * without ads code 2.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.QyAdSlot;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public final class AdRequest2 implements ResultCallback {
    /**
     * In-flight requests keyed by slot code id, guarded by locking the map itself. A second
     * request for the same slot replaces the earlier entry.
     */
    public static final HashMap<String, AdRequest2> requestMap = new HashMap<>();
    public final AdRequestParams params;
    public final AdCallback2 callback;

    public AdRequest2(AdRequestParams params) {
        this.params = params;
        // The callback carries the HttpResult and the parsed AdGroup to the listener.
        this.callback = new AdCallback2(this);
    }

    public static String serverUrl() {
        return System.getProperty("norvabex.ssp.server", "https://ssp.example");
    }

    /** The query of an ad request. */
    public static String buildRequestUrl(int strategy, QyAdSlot slot, String requestMode, int[] preloadSlots,
                                         String args, boolean gdprEnabled, int adCount) {
        StringBuilder sb = new StringBuilder();
        // Example: strategy 2, code id "a b", mode "reward", count 1, gdpr on, preload {3,4}, args
        // "x=1" gives "st=2&cid=a+b&md=reward&n=1&gdpr=1&ps=3&ps=4&x=1", with no leading '?'.
        sb.append("st=").append(strategy)
                .append("&cid=").append(AdUtils.encode(slot.getCodeId()))
                .append("&md=").append(requestMode)
                .append("&n=").append(adCount)
                .append("&gdpr=").append(gdprEnabled ? 1 : 0);
        // One ps pair per preload slot; null adds none.
        if (preloadSlots != null) {
            for (int preloadSlot : preloadSlots) {
                sb.append("&ps=").append(preloadSlot);
            }
        }
        // args are appended as they are, without encoding, after a single '&'.
        if (!StringUtils.isEmpty(args)) {
            sb.append('&').append(args);
        }
        return sb.toString();
    }

    public void execute() {
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.method = "GET";
        builder.timeouts = new int[]{5000, 10000};
        builder.payload = buildRequestUrl(params.strategy, params.slot, params.requestMode, params.preloadSlots,
                params.payload, DeviceInfo2.gdprEnabled, params.adCount);
        builder.requestMode = params.requestMode;
        builder.gdprEnabled = DeviceInfo2.gdprEnabled;
        builder.callback = this;
        // Registration comes before the task is submitted, so the finish() in either callback
        // finds this entry.
        synchronized (requestMap) {
            requestMap.put(params.slot.getCodeId(), this);
        }
        TaskExecutor.INSTANCE.execute(new RequestTask(HttpClient.getInstance(), new HttpRequest(builder)));
    }

    @Override
    public void onSuccess(Object result) {
        // Expects the HttpClient to pass an HttpResult; the body is parsed as a network answer.
        HttpResult httpResult = (HttpResult) result;
        parseLocalResponse(httpResult.body, httpResult, true);
    }

    @Override
    public void onError(int retCode, String errMsg) {
        // The entry is removed before the listener hears of the failure.
        finish();
        params.listener.onError(callback, 1, errMsg);
    }

    /** Reads an answer ({"adSlots":[{"ads":[...]}]}) into the callback's ads and reports them. */
    public void parseLocalResponse(String body, HttpResult result, boolean fromNetwork) {
        // Clears the map entry first, whether the body came from the network or from local data.
        finish();
        callback.result = result;
        AdGroup group = new AdGroup();
        // A parse error stops reading but keeps the ads already added, so a partly broken answer
        // can still report ads.
        try {
            JSONArray slots = new JSONObject(body).optJSONArray("adSlots");
            for (int i = 0; slots != null && i < slots.length(); i++) {
                JSONArray ads = slots.getJSONObject(i).optJSONArray("ads");
                for (int j = 0; ads != null && j < ads.length(); j++) {
                    group.ads.add(AdData.parse(ads.getJSONObject(j), group));
                }
            }
        } catch (Exception e) {
            Logger.error("ssp_request", "parse " + (fromNetwork ? "response" : "local data"), e);
        }
        callback.group = group;
        // An empty group, whether from no slots, no ads or an early parse error, reports code 2.
        if (group.ads.isEmpty()) {
            params.listener.onError(callback, 2, "no ad");
        } else {
            params.listener.onResult(callback);
        }
    }

    public void finish() {
        synchronized (requestMap) {
            requestMap.remove(params.slot.getCodeId());
        }
    }
}
