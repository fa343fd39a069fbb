/*
 * Sends ad tracking GET requests and error reports. An ad's own tracking groups go out through the
 * shared instance, four group keys in a fixed order, and each URL is queued on TrackingExecutor
 * with a TrackingCallback. A raw tracking JSON can also be sent statically: URLs carrying the
 * __CUPID_ETI__ placeholder are first filled with device, install and extra parameters, then
 * shaped by TrackingUrlBuilder according to their group. Error reports are condensed into an
 * extCustom string and handed to EventReporter.
 */
package com.norvabex.sspsdk.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackingReporter {
    /**
     * Written once under the lock and read without it; volatile makes the fully built object
     * visible to threads that take the unlocked path.
     */
    public static volatile TrackingReporter instance;

    /**
     * Double-checked creation: the unlocked check serves the common case, and the locked recheck
     * keeps two racing first callers from building two instances.
     */
    public static TrackingReporter getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (EventReporter.class) {
            if (null == instance) {
                instance = new TrackingReporter();
            }
        }
        return instance;
    }

    /**
     * Send trackings.
     */
    @SuppressWarnings("SameParameterValue")
    public final void sendTrackings(int reportType, AdData adData) {
        ReportTypeHelper.getKey(reportType);
        // Runs before any group is read, so the group URL lists work on prepared data.
        adData.prepare();

        // One try covers all four groups, so an exception in one group skips every group after it;
        // cupid, qilin, thirdParty, adx is also the send order.
        try {
            sendTrackingList(reportType, adData, "cupidTracking");
            sendTrackingList(reportType, adData, "qilinTracking");
            sendTrackingList(reportType, adData, "thirdParty");
            sendTrackingList(reportType, adData, "adxTracking");
        } catch (Exception e) {
            Logger.error("ssp_tracking", "sendTrackings: ", e);
        }
    }

    /**
     * 异常上报
     */
    @SuppressWarnings("WeakerAccess")
    public static void reportError(final int reportType,
                                   AdData adData,
                                   final String recordUrl,
                                   final JSONObject recordJson,
                                   final HttpResult response,
                                   final String exceptionMsg) {
        // Builds two entries: errMsg with the URL, and extCustom as semicolon-terminated key:value
        // pairs, each added only when its input is present.
        HashMap<String, Object> customMap = new HashMap<>();
        StringBuilder extCustom = new StringBuilder();
        // A null URL gives just the prefix url:.
        String errMsg = "url:" + (recordUrl == null ? "" : recordUrl);
        customMap.put("errMsg", errMsg);

        // A missing or -1 code is left out, as is an empty msg. Example: code 5, status 404 and
        // exception text boom give ec:5;hc:404;ic:-1;im: followed by the encoded boom and a
        // semicolon.
        if (recordJson != null) {
            int ec = recordJson.optInt("code", -1);
            if (ec != -1) {
                extCustom.append("ec:").append(ec).append(";");
            }

            String sm = recordJson.optString("msg", "");
            if (!StringUtils.isEmpty(sm)) {
                extCustom.append("sm:").append(AdUtils.encode(sm)).append(";");
            }
        }

        if (response != null) {
            extCustom.append("hc:").append(response.statusCode).append(";");
        }

        // ic is always -1 whenever an exception message is given.
        if (!StringUtils.isEmpty(exceptionMsg)) {
            extCustom.append("ic:-1;")
                    .append("im:").append(AdUtils.encode(exceptionMsg)).append(";");
        }

        customMap.put("extCustom", extCustom.toString());

        EventReporter.getInstance().report(reportType, adData, customMap);
    }

    /**
     * Sends every tracking url of the given report type found in the tracking json.
     */
    @SuppressWarnings("WeakerAccess")
    public static void sendTrackingJson(int reportType, final String trackingJson,
                                        HashMap<ReportKeys, Object> extras) {
        // The JSON is keyed first by the report type's key, then by tracking group name, with each
        // group holding an array of URLs; a null or empty string, unparsable JSON or a missing
        // type section sends nothing.
        if (StringUtils.isEmpty(trackingJson)) {
            return;
        }

        JSONObject tracking;
        JSONObject allTrackings;
        try {
            tracking = new JSONObject(trackingJson);
            allTrackings = tracking.optJSONObject(ReportTypeHelper.getKey(reportType));
        } catch (Exception e) {
            return;
        }

        if (allTrackings == null) {
            return;
        }

        Iterator keys = allTrackings.keys();
        while (keys.hasNext()) {
            String trackingKey = String.valueOf(keys.next());
            JSONArray trackingUrls;
            trackingUrls = allTrackings.optJSONArray(trackingKey);

            // Group values that are not arrays are skipped.
            if (trackingUrls == null) {
                continue;
            }

            int len = trackingUrls.length();
            for (int index = 0; index < len; index++) {
                String trackingUrl = trackingUrls.optString(index);
                // Only URLs containing the placeholder are filled, and the two extras entries are
                // written into the caller's map; any exception, including one from a null extras,
                // leaves the URL unfilled but it is still sent.
                if (trackingUrl.contains("__CUPID_ETI__")) {
                    try {
                        JSONObject extraJson = tracking.optJSONObject("extraJson");
                        if (extraJson != null) {
                            extras.put(ReportKeys.KEY_EXTRA_TUNNEL_ETI, extraJson);
                        }
                        extras.put(ReportKeys.KEY_TRACKING_EXT_INFO,
                                tracking.optString("trackingExtInfo"));
                        trackingUrl = fillTrackingParams(trackingUrl, extras);
                    } catch (Exception e) {
                        // the url is sent without the filled params
                    }
                }

                String resultUrl;
                // The group name picks the URL shaping: cupidTracking and adxTracking have their
                // own builders, and every other group, qilinTracking included, takes the
                // third-party one.
                if ("cupidTracking".equals(trackingKey)) {
                    resultUrl = TrackingUrlBuilder.buildCupidUrl(trackingUrl);
                } else if ("adxTracking".equals(trackingKey)) {
                    resultUrl = TrackingUrlBuilder.buildAdxUrl(trackingUrl);
                } else {
                    resultUrl = TrackingUrlBuilder.buildThirdPartyUrl(trackingUrl);
                }

                HttpRequestBuilder builder = new HttpRequestBuilder();
                builder.method = "GET";
                // A fixed single 10000 ms timeout and no callback, unlike sendTrackingList, which
                // uses the ad's timeouts and a TrackingCallback.
                builder.timeouts = new int[]{
                        10000
                };
                if (resultUrl != null) {
                    builder.url = resultUrl;
                }
                HttpRequest request = new HttpRequest(builder);
                HttpClient client = HttpClient.getInstance();
                TaskExecutor.INSTANCE.execute(new RequestTask(client, request));
            }
        }
    }

    /**
     * Replaces the __CUPID_ETI__ placeholder with the tracking ext info and the device and install params.
     */
    public static String fillTrackingParams(final String trackingUrl,
                                            HashMap<ReportKeys, Object> extras) {
        // Collects the parameters that are serialized after the tracking ext info; the download
        // type also goes onto the URL itself as &dw=.
        HashMap<String, Object> params = new HashMap<>(8);

        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        params.put("otp", deviceInfo.osType);
        params.put("hmv", deviceInfo.harmonyVersion);
        params.put("hmpm", deviceInfo.pureModeState);
        params.put("rak", extras.get(ReportKeys.KEY_REAL_APK_NAME));
        Object downloadTypeValue = extras.get(ReportKeys.KEY_DOWNLOAD_TYPE);
        String downloadType = String.valueOf(downloadTypeValue);
        String finalTracking;
        // A given download type is added twice, appended to the URL and put in params as dw.
        // Example: type 2 turns a URL ending e=__CUPID_ETI__ into one ending e=__CUPID_ETI__&dw=2
        // before the placeholder is replaced.
        if (downloadTypeValue != null) {
            finalTracking = trackingUrl + "&dw=" + downloadType;
            params.put("dw", downloadTypeValue);
        } else {
            finalTracking = trackingUrl;
        }

        params.put("lcas", extras.get(ReportKeys.KEY_INSTALL_EVENT_TYPE));
        // extraJson entries are put after the device, rak and lcas values, so a key such as otp in
        // extraJson overrides the device value; ints is put afterwards and so wins over an
        // extraJson ints.
        JSONObject extraJson = (JSONObject) extras.get(ReportKeys.KEY_EXTRA_TUNNEL_ETI);
        if (extraJson != null) {
            Iterator keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                String value = extraJson.optString(key, "");
                params.put(key, value);
            }
        }

        // containsKey rather than a null check, so a present key with a null value still adds
        // ints.
        if (extras.containsKey(ReportKeys.KEY_AD_INSTALL_TIME)) {
            params.put("ints", extras.get(ReportKeys.KEY_AD_INSTALL_TIME));
        }

        // 填充以上检测参数
        String extInfo = (String) extras.get(ReportKeys.KEY_TRACKING_EXT_INFO);
        // The parameters are joined directly onto any existing ext info, with no separator in
        // between.
        if (extInfo != null) {
            extInfo += AdUtils.mapToString(params, ";", ":", true);
        } else {
            extInfo = AdUtils.mapToString(params, ";", ":", true);
        }

        String extInfoEncode = AdUtils.encode(extInfo);
        // The whole encoded string replaces only the first placeholder; any later occurrence stays
        // as it is.
        return finalTracking.replaceFirst("__CUPID_ETI__", extInfoEncode);
    }

    /**
     * Sends one named group of the ad's tracking URLs for the report type; a missing group or a
     * null URL list sends nothing.
     */
    public final void sendTrackingList(int reportType, AdData adData, String key) {
        TrackingGroup group = adData.trackingGroups.get(key);
        List<String> urlList = group != null ? group.getUrls(reportType, adData) : null;
        if (null == urlList) {
            return;
        }
        for (String url : urlList) {
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.method = "GET";
            if (url != null) {
                builder.url = url;
            }
            builder.timeouts = adData.timeouts;
            builder.callback = new TrackingCallback(this, adData, url, key, reportType);
            HttpRequest request = new HttpRequest(builder);
            // Backup timeouts apply only to thirdParty URLs that do not contain a fixed substring;
            // every other URL uses adData.timeouts alone.
            if ("thirdParty".equals(key)) {
                if (!url.contains("iqiyi")) {
                    request.backupTimeouts = adData.backupTimeouts;
                }
            }

            // With debugMode 1, each URL is also logged against the ad id before it is queued.
            if (adData.debugMode == 1) {
                DebugLogger.instance.log(adData.adId, "request", url);
            }

            HttpClient client = HttpClient.getInstance();
            TaskExecutor.INSTANCE.execute(new RequestTask(client, request));
        }
    }
}
