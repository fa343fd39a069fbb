/*
 * Sends the SDK's event reports to the ad server's event endpoint: the event code, the ad and
 * the extra values as query parameters.
 */
package com.norvabex.sspsdk.internal;

import java.util.HashMap;
import java.util.Map;

public final class EventReporter {
    public static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    /**
     * Builds a form-encoded query: t, then id and imp when adData is given, then each extra whose
     * value is non-null, in HashMap iteration order, with ReportKeys named by their key field.
     */
    public void report(int code, AdData adData, Map<?, ?> extras) {
        StringBuilder query = new StringBuilder("t=").append(code);
        if (adData != null) {
            query.append("&id=").append(AdUtils.encode(adData.adId))
                    .append("&imp=").append(AdUtils.encode(adData.impressionId));
        }
        if (extras != null) {
            for (Map.Entry<?, ?> entry : extras.entrySet()) {
                Object key = entry.getKey();
                String name = key instanceof ReportKeys ? ((ReportKeys) key).key : String.valueOf(key);
                if (entry.getValue() != null) {
                    query.append('&').append(AdUtils.encode(name)).append('=')
                            .append(AdUtils.encode(String.valueOf(entry.getValue())));
                }
            }
        }
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.url = AdRequest2.serverUrl() + "/event";
        builder.payload = query.toString();
        // The builder's default GET puts the query on the event URL, and the request runs on the
        // executor with no callback, so the caller never waits or sees the outcome.
        TaskExecutor.INSTANCE.execute(new RequestTask(HttpClient.getInstance(), new HttpRequest(builder)));
    }

    public void reportBiddingResult(int code, AdData adData, String adId, String errMsg, String info) {
        HashMap<String, String> extras = new HashMap<>();
        // A null value here is left out of the query, since report skips null extras.
        extras.put("adId", adId);
        extras.put("errMsg", errMsg);
        extras.put("extCustom", info);
        report(code, adData, extras);
    }

    /** A third-party network's load result (code 65). */
    public void reportAdnResult(AdData adData, long durationMs, String msg, int errCode, boolean success) {
        report(65, adData, resultExtras(durationMs, msg, errCode, success));
    }

    /** A task-page load result (code 66). */
    public void reportLoadResult(AdData adData, long durationMs, String msg, int errCode, boolean success) {
        report(66, adData, resultExtras(durationMs, msg, errCode, success));
    }

    public static HashMap<String, String> resultExtras(long durationMs, String msg, int errCode, boolean success) {
        HashMap<String, String> extras = new HashMap<>();
        // For example, 1200 ms, success and error code 0 give "dur:1200;ok:1;ec:0;".
        extras.put("extCustom", "dur:" + durationMs + ";ok:" + (success ? 1 : 0) + ";ec:" + errCode + ";");
        extras.put("errMsg", msg);
        return extras;
    }
}
