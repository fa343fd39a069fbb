/*
 * Builds splash ad requests and keeps a per-day cache of the server response to fall back on.
 * requestAd adds an "asm" flag based on how recently a splash was shown. When the slot supports
 * pre-request, requestAd also takes today's arguments from the "csabr" map in the "iad_spa"
 * preferences and routes results through this object. Otherwise it gives the caller's listener
 * straight to AdRequest2. parsePreloadCreatives writes the raw response under "csar" and a
 * per-date argument map under "csabr". onError uses the stored "csar" body once as a local
 * fallback when the pre-request path fails with code 1.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;
import android.util.Pair;

import com.norvabex.sspsdk.QyAdSlot;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 开屏广告的请求逻辑，包含主体请求与预请求逻辑。
 */
public final class SplashAdProvider implements AdResultListener {
    /**
     * The caller's listener, set only on the pre-request path of requestAd; onResult and onError
     * forward to it.
     */
    public AdResultListener listener = null;
    /**
     * Set only on the pre-request path; onError reuses it to parse the cached body, so that
     * fallback needs requestAd to have taken that branch first.
     */
    public AdRequest2 request = null;
    /**
     * Turned on once the cached body has been handed to the request, so a later code-1 error goes
     * to the listener instead of reusing the cache again; volatile makes the write visible to
     * other threads.
     */
    public volatile boolean usingLocalData = false;
    /**
     * Set by every requestAd call; onError tries the local fallback only when this is true.
     */
    public boolean preRequested = false;

    /**
     * Passed as preloadSlots on both request paths in requestAd; onError builds its HttpResult
     * with the same 1380.
     */
    public static final int[] preloadSlotIds = {1380};
    /**
     * Given to HttpRequestBuilder for the GET sent by requestSplashAd.
     */
    public static final int[] timeouts = {5000, 10000};

    public void requestAd(QyAdSlot slot, int adCount, AdResultListener listener) {
        preRequested = true;

        AppState appState = AppState.getInstance(AppContext.context);
        String payload = "asm=";
        // asm is 0 when a splash was shown within the last 60000 ms, and 1 otherwise, including
        // when lastSplashTime is 0; for example, a splash shown 30 s ago gives "asm=0".
        if (appState.lastSplashTime > 0 && System.currentTimeMillis() - appState.lastSplashTime < 60000L) {
            payload += "0";
        } else {
            payload += "1";
        }

        if (slot.isSupportPreRequest()) {
            // 支持预加载
            String spKey = "csabr";
            LocalStorage spa = LocalStorage.getInstance(AppContext.context);
            // Reads the per-date arguments map that parsePreloadCreatives stored; the default ""
            // means nothing was stored yet.
            String dataJson = spa.context.getSharedPreferences("iad_spa", 0).getString(spKey, "");
            String packedArgs = dataJson;
            if (!StringUtils.isEmpty(dataJson)) {
                try {
                    JSONObject jObj = new JSONObject(dataJson);
                    long timestamp = System.currentTimeMillis();
                    AtomicInteger sequence = AdUtils.sequence;
                    StringUtils.isEmpty("yyyy-MM-dd");
                    // 按北京时间取当天日期作为键
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    // Looks up today's "yyyy-MM-dd" key in GMT+08:00; optString returns "" when
                    // today has no entry. On a JSONException, packedArgs keeps the raw stored
                    // string.
                    packedArgs = jObj.optString(format.format(Long.valueOf(timestamp)));
                } catch (JSONException e) {
                    Logger.error("ssp_splash_provider", "requestAd: ", e);
                }
            }
            // Reached when nothing is stored or today has no entry, so the request falls back to
            // plain "rm=1".
            if (StringUtils.isEmpty(packedArgs)) {
                packedArgs = "rm=1";
            }
            // For example, a stored "rm=1&boi=..." plus a recent splash gives
            // "rm=1&boi=...&asm=0".
            packedArgs = packedArgs + "&" + payload;

            // This object becomes the request listener so onError can step in on failure; the
            // caller's listener is kept for forwarding.
            this.listener = listener;
            HashMap requestMap = AdRequest2.requestMap;
            AdRequestParams params = new AdRequestParams();
            params.listener = this;
            params.slot = slot;
            params.requestMode = AdUtils.toRequestMode(slot.getTypeKey());
            params.strategy = 3;
            params.payload = packedArgs;
            params.adCount = adCount;
            params.preloadSlots = preloadSlotIds;

            request = new AdRequest2(params);
            request.execute();
        } else {
            // 不支持预加载
            HashMap requestMap = AdRequest2.requestMap;
            AdRequestParams params = new AdRequestParams();
            // On this path the caller gets results directly, so the cached-body fallback in
            // onError never applies.
            params.listener = listener;
            params.slot = slot;
            params.requestMode = AdUtils.toRequestMode(slot.getTypeKey());
            params.strategy = 3;
            // Always "rm=1" plus the asm flag, for example "rm=1&asm=1".
            params.payload = "rm=1&" + payload;
            params.adCount = adCount;
            params.preloadSlots = preloadSlotIds;

            new AdRequest2(params).execute();
        }
    }

    /**
     * Sends a GET for the slot with a fixed "rm=0" argument; ResponseParser handles the reply and
     * nothing is returned to the caller.
     */
    public static void requestSplashAd(QyAdSlot slot, int adCount) {
        String mode = AdUtils.toRequestMode(slot.getTypeKey());
        boolean gdprEnabled = DeviceInfo2.gdprEnabled;
        // buildRequestUrl may return null; the builder's payload is then left unset.
        String inputParams = AdRequest2.buildRequestUrl(3, slot, mode, null, "rm=0", gdprEnabled, adCount);

        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.method = "GET";
        builder.timeouts = timeouts;
        if (inputParams != null) {
            builder.payload = inputParams;
        }
        builder.requestMode = mode;
        builder.gdprEnabled = gdprEnabled;
        builder.parser = new ResponseParser();
        HttpRequest request = new HttpRequest(builder);

        HttpClient httpClient = HttpClient.getInstance();
        // The request runs on TaskExecutor2's executor rather than on the calling thread.
        TaskExecutor.INSTANCE.execute(new RequestTask(httpClient, request));
    }

    /**
     * Turns a response body into CreativeInfo items and stores the raw body and the per-start-date
     * arguments. Returns null when there are no adSlots or on any exception; otherwise returns the
     * list, which may be empty.
     */
    public static ObjectList parsePreloadCreatives(final String responseBody) {
        try {
            // search creative url by material template type
            JSONObject jsonRespData = new JSONObject(responseBody);
            ObjectList dataList = new ObjectList();
            JSONObject date_ar_pairs = new JSONObject();
            JSONArray adSlotsJsonArray = jsonRespData.optJSONArray("adSlots");
            // loop adSlots.
            if (adSlotsJsonArray != null && adSlotsJsonArray.length() > 0) {
                int slotCount = adSlotsJsonArray.length();
                for (int i = 0; i < slotCount; i++) {
                    JSONObject adSlotJsonObj = adSlotsJsonArray.optJSONObject(i);
                    JSONArray adObjArray = null;
                    if (adSlotJsonObj != null) {
                        adObjArray = adSlotJsonObj.optJSONArray("ads");
                    }

                    // Slots without ads add nothing, not even a date entry.
                    if (adObjArray == null || adObjArray.length() == 0) {
                        continue;
                    }

                    // Start and end come from the slot and are shared by all its creatives;
                    // optLong gives 0 when they are absent.
                    long start = adSlotJsonObj.optLong("orderItemStartTime");
                    long end = adSlotJsonObj.optLong("orderItemEndTime");

                    // index of ads
                    int count = adObjArray.length();
                    StringBuilder loadedAds = new StringBuilder();
                    for (int j = 0; j < count; j++) {
                        JSONObject ad = adObjArray.optJSONObject(j);
                        if (ad == null) {
                            continue;
                        }
                        JSONObject creativeObject = ad.optJSONObject("creativeObject");
                        if (creativeObject == null) {
                            continue;
                        }

                        CreativeInfo data = new CreativeInfo();
                        data.startTime = start;
                        data.endTime = end;
                        String templateType = ad.optString("templateType");
                        Pair<String, String> result = parseCreative(templateType, creativeObject);
                        // Ads whose template gives no URL are skipped, both in the list and in the
                        // summary.
                        if (result == null) {
                            continue;
                        }
                        data.renderType = result.first;
                        String url = result.second;
                        data.url = url;
                        String imageName = "";
                        if (!StringUtils.isEmpty(url)) {
                            int qIndex = url.indexOf('?');
                            if (qIndex > 0) {
                                url = url.substring(0, qIndex);
                            }
                            int sIndex = url.lastIndexOf('/');
                            if (sIndex > 0) {
                                imageName = url.substring(sIndex + 1);
                            }
                        }
                        if (imageName.length() > 4) {
                            imageName = imageName.substring(0, 4);
                        }

                        dataList.items.add(data);

                        // Each kept ad appends "ori:<orderItemId>,cra:<creativeId>,crn:<tag>;".
                        loadedAds.append("ori:").append(ad.optString("orderItemId")).append(",");
                        loadedAds.append("cra:").append(ad.optString("creativeId")).append(",");
                        loadedAds.append("crn:").append(imageName).append(";");
                    }

                    AtomicInteger sequence = AdUtils.sequence;
                    StringUtils.isEmpty("yyyy-MM-dd");
                    // 按北京时间取投放开始日期作为键
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    // start is taken as seconds and multiplied to milliseconds, so the key is the
                    // start date in GMT+08:00, the same form requestAd looks up for today. A later
                    // slot with the same start date overwrites the earlier entry.
                    String renderDate = format.format(Long.valueOf(start * 1000L));
                    String loadedAdsStr = loadedAds.toString();
                    String pairs = "rm=1&boi=" + AdUtils.encode(loadedAdsStr);
                    date_ar_pairs.put(renderDate, pairs);
                }

                String creatives = date_ar_pairs.toString();
                Map<String, String> datas = new HashMap<>(2);
                String spKey = "csar";
                String csabr = "csabr";
                datas.put(spKey, responseBody);
                datas.put(csabr, creatives);
                // Stores the raw body under "csar" for onError and the date map under "csabr" for
                // requestAd in one putAll.
                LocalStorage.getInstance(AppContext.context).putAll(datas);
            } else {
                // With no slots, "csabr" is emptied so requestAd falls back to "rm=1", while the
                // raw body is still kept for onError.
                Map<String, String> datas = new HashMap<>(2);
                String spKey = "csar";
                String csabr = "csabr";
                datas.put(spKey, responseBody);
                datas.put(csabr, "");
                LocalStorage.getInstance(AppContext.context).putAll(datas);
                return null;
            }

            return dataList;
        } catch (Exception e) {
            Logger.error("ssp_splash_provider", "getPreLoadCreative: ", e);
        }
        return null;
    }

    @Override
    public void onResult(final AdCallback2 adCallback) {
        // listener is null unless requestAd took the pre-request path, so results are forwarded
        // only then.
        if (listener != null) {
            listener.onResult(adCallback);
        }
    }

    @Override
    public void onError(AdCallback2 adCallback, int retCode, String errMsg) {
        // The local fallback runs only after requestAd, only once, and only for code 1; every
        // other error is forwarded unchanged.
        if (preRequested && !usingLocalData && 1 == retCode) {
            String spKey = "csar";
            LocalStorage spa = LocalStorage.getInstance(AppContext.context);
            String data = spa.context.getSharedPreferences("iad_spa", 0).getString(spKey, "");
            // With no cached body, the listener gets the original code with the message "local
            // data is empty" instead of errMsg.
            if (StringUtils.isEmpty(data)) {
                if (listener != null) {
                    listener.onError(adCallback, retCode, "local data is empty");
                }
                return;
            }

            usingLocalData = true;
            HttpResult result = new HttpResult(1380, 3);
            // Parses the cached body through the original request instead of making a new network
            // call.
            request.parseLocalResponse(data, result, false);
        } else {
            listener.onError(adCallback, retCode, errMsg);
        }
    }

    /***
     * 按模版类型解析素材。
     * @param templateType      . 广告模版类型.
     * @param creativeObject    . 素材信息.
     * @return                  . 渲染类型与素材地址，无素材地址时返回 null.
     */
    public static Pair parseCreative(String templateType, JSONObject creativeObject) {
        if (creativeObject == null) {
            return null;
        }

        // A videoSource of 1 turns on the flag passed to resolveVideoUrl.
        boolean is400ImageEnable = creativeObject.optInt("videoSource") == 1;
        String renderType = creativeObject.optString("renderType");

        String creativeUrl = "";
        // Any template containing "interstitial" keeps the creative's own renderType.
        // "mobile_flow_new" and "roll" force "image" and "video". For example, "roll" resolves
        // m400Url and returns ("video", url).
        if (templateType != null && templateType.contains("interstitial")) {
            if (TextUtils.equals("video", renderType)) {
                // 视频素材
                creativeUrl = AdUtils.resolveVideoUrl(creativeObject.optString("dynamicUrl"), is400ImageEnable);
            } else if (TextUtils.equals("image", renderType)) {
                // 图片素材
                creativeUrl = creativeObject.optString("portraitUrl");
            }
        } else if ("mobile_flow_new".equals(templateType)) {
            // 图片素材
            creativeUrl = creativeObject.optString("url");
            renderType = "image";
        } else if ("roll".equals(templateType)) {
            // 视频素材
            creativeUrl = AdUtils.resolveVideoUrl(creativeObject.optString("m400Url"), is400ImageEnable);
            renderType = "video";
        }

        // Null when the template matched no branch or the chosen field was empty.
        if (TextUtils.isEmpty(creativeUrl)) {
            return null;
        }

        return new Pair<>(renderType, creativeUrl);
    }
}
