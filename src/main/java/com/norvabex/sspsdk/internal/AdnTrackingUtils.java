/*
 * Reports an ad network ad's outcome to a tracking endpoint. reportAdn parses the outcome JSON
 * and, when the type is 0, first sends a loss notice to the ad. It then builds a URL from the ad's
 * tunnel config and the JSON fields with buildTrackingUrl and queues a request on AdnExecutor.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class AdnTrackingUtils {
    /**
     * Maps outcome JSON field names to the short query names used in the URL; fields not listed
     * here are never sent.
     */
    public static final Map<String, String> PARAM_NAME_MAP;
    /**
     * Maps the outcome's adnType to the ds value; a type missing from the map is appended as the
     * text null.
     */
    public static final Map<Integer, String> ADN_CODE_MAP;

    static {
        final Map<String, String> nameMap = new HashMap<>();
        nameMap.put("price", "sp");
        nameMap.put("adnCodeId", "dspz");
        nameMap.put("cardIndex", "cdi");
        nameMap.put("creativeType", "fe_ardt");
        nameMap.put("industry", "fe_aiid");
        nameMap.put("apkName", "pkg");
        nameMap.put("appName", "app");
        nameMap.put("source", "dsps");
        nameMap.put("title", "crt");
        nameMap.put("uuid", "c");
        nameMap.put("entryId", "fe_entry");
        PARAM_NAME_MAP = Collections.unmodifiableMap(nameMap);

        final Map<Integer, String> codeMap = new HashMap<>();
        codeMap.put(4, "71000240");
        codeMap.put(8, "71000247");
        codeMap.put(7, "71000248");
        codeMap.put(5, "71000253");
        codeMap.put(9, "71000292");
        codeMap.put(10, "71000293");
        ADN_CODE_MAP = Collections.unmodifiableMap(codeMap);
    }

    public static String buildTrackingUrl(String tunnel, JSONObject adn, final int type) {
        JSONObject jsonObject = null;
        // Tunnel text that fails to parse leaves jsonObject null, so the URL comes from
        // TunnelConfig.defaultUrl, or from the built-in fallback, which is also stored there for
        // later calls.
        try {
            jsonObject = new JSONObject(tunnel);
        } catch (Exception ignore) {
        }
        String url = jsonObject != null ? jsonObject.optString("url") : null;
        if (TextUtils.isEmpty(url)) {
            if (!StringUtils.isEmpty(TunnelConfig.defaultUrl)) {
                url = TunnelConfig.defaultUrl;
            } else {
                url = "https://tracking.example/etx";
                TunnelConfig.defaultUrl = "https://tracking.example/etx";
            }
        }

        // Parameters are appended straight after the URL, so a URL without a query part first gets
        // a ?, and one with a query part an &.
        if (!url.contains("?")) {
            url = url + "?";
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            url = url + "&";
        }

        final StringBuilder builder = new StringBuilder(url);
        // b is the current time in whole seconds. Example: type 1 and adnType 4 start the query
        // with a=1&ds= followed by the code mapped to 4, then b and dspt=2.
        builder.append("a=").append(type)
                .append("&ds=").append(ADN_CODE_MAP.get(adn.optInt("adnType")))
                .append("&b=").append(System.currentTimeMillis() / 1000)
                .append("&dspt=").append(2);

        if (jsonObject != null) {
            JSONObject trp = jsonObject.optJSONObject("trp");
            if (trp != null) {
                // trp entries are copied as given, without encoding, and empty keys or values are
                // skipped.
                Iterator<String> iterator = trp.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = trp.optString(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        builder.append("&").append(key).append('=').append(value);
                    }
                }
            }
        }

        Iterator<String> iterator = adn.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            if (PARAM_NAME_MAP.containsKey(key)) {
                // Values are encoded, and empty results are skipped. Example: price 3.2 and title
                // t add sp and crt with their encoded values; adnType is not in the map, so it is
                // not repeated.
                String value = AdUtils.encode(adn.optString(key));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                builder.append('&').append(PARAM_NAME_MAP.get(key)).append('=').append(value);
            }
        }

        return builder.toString();
    }

    public static void reportAdn(final int type, AdnAd adnAd, String jsonMessage) {
        try {
            JSONObject adn = new JSONObject(jsonMessage);
            // Type 0 notifies the ad of a loss, with the reported price and adnType, before the
            // tracking request is built.
            if (type == 0) {
                HashMap<String, Object> winLossMap = new HashMap<>();
                winLossMap.put("price", adn.optString("price"));
                winLossMap.put("adnId", adn.optString("adnType"));
                adnAd.loss(winLossMap);
            }
            // A tunnel extra that is not a String throws here and is caught by the outer handler,
            // so no request is sent, though the loss notice has already gone out.
            String tunnel = (String) adnAd.getAdExtra().get("tunnel");
            try {
                String url = buildTrackingUrl(tunnel, adn, type);
                HttpRequestBuilder builder = new HttpRequestBuilder();
                if (url != null) {
                    builder.url = url;
                }
                HttpRequest request = new HttpRequest(builder);
                HttpClient client = HttpClient.getInstance();
                // The request goes out on AdnExecutor; failures while building or queuing it are
                // logged under report.
                TaskExecutor.INSTANCE.execute(new RequestTask(client, request));
            } catch (Exception e) {
                Logger.error("ssp_adn", "report", e);
            }
        } catch (Exception e) {
            Logger.error("ssp_adn", "report error", e);
        }
    }
}
