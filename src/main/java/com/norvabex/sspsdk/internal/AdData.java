/*
 * One ad as the server delivered it: what to show, where a click leads, how it is rewarded and
 * where its tracking goes.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fields are public and mutable. parse fills most of them from JSON, and the rest keep their
 * initializers until other code sets them.
 */
public final class AdData {
    public AdGroup adGroup;
    public String adId;
    public String adName;
    public String adnInfo;
    public String appDeeplink;
    public String appIconUrl;
    public String appName;
    /**
     * Initial values only; parse never reads these from the response.
     */
    public int[] timeouts = {5000, 10000};
    public int[] backupTimeouts = {20000};
    public int biddingType;
    public Map<String, Object> checkInfoMap;
    public String clickUrl;
    public int closeTextStyle;
    /**
     * Replaced through parseConfig only when the ad carries a config object; otherwise these
     * defaults stay.
     */
    public SplashConfig config = new SplashConfig();
    public int confirmMode;
    /**
     * parse swaps in creativeObject only when it is present, so parse never leaves this null, and
     * optString on a missing key returns an empty string.
     */
    public JSONObject creative = new JSONObject();
    public int creativeOrientation;
    public int debugMode;
    /** Click target: 2 landing page or plugin, 3 app download, 4 deeplink, 5 WeChat mini program. */
    public int deliverType;
    public String descText;
    public int durationMillis;
    public int exitStyle;
    public String exitText;
    public JSONObject extras = new JSONObject();
    public String extraParams;
    public String extraTarget;
    public int goldStyle;
    public String iconUrl;
    public String impressionId;
    public String logoPrimary;
    public String logoSecondary;
    public int maxCountDownMs = Integer.MAX_VALUE;
    public int number;
    public JSONObject popupConfig;
    public int priority;
    public int renderType;
    public int rewardAmount;
    public int rewardCount;
    public int rewardMode;
    public String rewardMsg;
    public int rewardSeconds;
    public String rewardTips;
    public int subType;
    public long timerConfig = 1000L;
    public String tipText;
    public double price;
    public String wxAppId;
    public String trackingJson;
    /**
     * Built by prepare from trackingJson and keyed by group name; it stays null until prepare has
     * run.
     */
    public Map<String, TrackingGroup> trackingGroups;
    /**
     * Changed only by recordClick, under the object's lock.
     */
    public int clickCount;
    public int installEventType;
    /**
     * The map most recently passed to notifyWin or notifyLoss, carrying its win flag.
     */
    public HashMap<String, Object> bidResult;

    /** Builds an ad from one entry of a response's "ads". */
    public static AdData parse(JSONObject ad, AdGroup group) {
        // Missing keys read as an empty string or 0 unless a fallback is given. adId falls back to
        // creativeId, iconUrl falls back to appIconUrl, and both duration and rewardSeconds
        // default to 15.
        AdData data = new AdData();
        data.adGroup = group;
        data.adId = ad.optString("adId", ad.optString("creativeId"));
        data.adName = ad.optString("adName");
        data.impressionId = ad.optString("impressionId");
        data.clickUrl = ad.optString("clickUrl");
        data.deliverType = ad.optInt("deliverType");
        data.subType = ad.optInt("subType");
        data.renderType = ad.optInt("renderType");
        data.appName = ad.optString("appName");
        data.appIconUrl = ad.optString("appIconUrl");
        data.iconUrl = ad.optString("iconUrl", data.appIconUrl);
        data.appDeeplink = ad.optString("appDeeplink");
        // duration arrives in seconds and is stored in milliseconds: 20 gives 20000, and a missing
        // key gives 15000.
        data.durationMillis = ad.optInt("duration", 15) * 1000;
        data.rewardSeconds = ad.optInt("rewardSeconds", 15);
        data.rewardAmount = ad.optInt("rewardAmount");
        data.rewardMsg = ad.optString("rewardMsg");
        data.rewardMode = ad.optInt("rewardMode");
        data.price = ad.optDouble("price", 0);
        data.wxAppId = ad.optString("wxAppId");
        data.debugMode = ad.optInt("debugMode");
        data.confirmMode = ad.optInt("confirmMode");
        data.installEventType = ad.optInt("installEventType");
        data.popupConfig = ad.optJSONObject("popupConfig");
        JSONObject creative = ad.optJSONObject("creativeObject");
        if (creative != null) {
            data.creative = creative;
        }
        JSONObject extras = ad.optJSONObject("extras");
        if (extras != null) {
            data.extras = extras;
        }
        JSONObject config = ad.optJSONObject("config");
        if (config != null) {
            data.config = parseConfig(config);
        }
        JSONObject tracking = ad.optJSONObject("tracking");
        if (tracking != null) {
            // Kept as text and parsed by prepare just below, before parse returns; prepare sets
            // trackingGroups before it can fail, so every parsed ad leaves here with a non-null
            // map.
            data.trackingJson = tracking.toString();
        }
        data.prepare();
        return data;
    }

    /** Reads the ad's settings ("config"), each under the name of the SplashConfig field it sets. */
    private static SplashConfig parseConfig(JSONObject json) {
        SplashConfig c = new SplashConfig();
        // Keys read without a fallback become 0, false or an empty string when missing; keys read
        // with one keep SplashConfig's initial value.
        c.actionType = json.optInt("actionType");
        c.interactType = json.optInt("interactType");
        c.slide = json.optBoolean("slide");
        JSONArray sizes = json.optJSONArray("sizes");
        if (sizes != null) {
            // Copied element by element; an entry that is not a number becomes 0.
            c.sizes = new int[sizes.length()];
            for (int i = 0; i < sizes.length(); i++) {
                c.sizes[i] = sizes.optInt(i);
            }
        }
        c.layoutType = json.optInt("layoutType", c.layoutType);
        c.clickDistance = (float) json.optDouble("clickDistance", c.clickDistance);
        c.guideLeft = json.optInt("guideLeft");
        c.guideTop = json.optInt("guideTop");
        c.guideWidth = json.optInt("guideWidth");
        c.arrowSize = (float) json.optDouble("arrowSize", c.arrowSize);
        c.upperTouchMode = json.optInt("upperTouchMode", c.upperTouchMode);
        c.sideTouchMode = json.optInt("sideTouchMode", c.sideTouchMode);
        c.cardStyle = json.optInt("cardStyle");
        c.interactiveStyle = json.optInt("interactiveStyle");
        c.useCustomRewardTime = json.optBoolean("useCustomRewardTime");
        c.customRewardSeconds = json.optInt("customRewardSeconds");
        c.stayDurationSeconds = json.optInt("stayDurationSeconds");
        c.skipStyle = json.optInt("skipStyle");
        c.finishStyle = json.optInt("finishStyle");
        c.finishText = json.optString("finishText");
        c.strokeColor = json.optString("strokeColor");
        c.skipText = json.optString("skipText");
        c.tipText = json.optString("tipText");
        c.descText = json.optString("descText");
        c.closeText = json.optString("closeText");
        c.showProgress = json.optBoolean("showProgress", c.showProgress);
        c.stayRewardMode = json.optInt("stayRewardMode");
        c.skipRewardMode = json.optInt("skipRewardMode");
        c.closeRewardMode = json.optInt("closeRewardMode");
        c.finishSkipClickMode = json.optInt("finishSkipClickMode");
        c.rewardSkipClickMode = json.optInt("rewardSkipClickMode");
        c.stayRemainingTip = json.optString("stayRemainingTip");
        c.skipTextDelaySeconds = json.optInt("skipTextDelaySeconds");
        c.messageStyle = json.optInt("messageStyle");
        // A missing exitConfig keeps SplashConfig's own object here, whereas a missing exitConfig
        // inside an exit ad below becomes null.
        c.exitConfig = parseExitTexts(json.optJSONObject("exitConfig"), c.exitConfig);
        JSONObject exitDialog = json.optJSONObject("exitDialog");
        // Without an exitDialog object, the existing c.exitDialog is left as it was. With one,
        // both fields are overwritten, becoming 0 or empty when their keys are absent.
        if (exitDialog != null) {
            c.exitDialog.countdownMode = exitDialog.optInt("countdownMode");
            c.exitDialog.message = exitDialog.optString("message");
        }
        // "exitAdMap" and "cardPolicies" are keyed by the second of play they apply to.
        JSONObject exitAds = json.optJSONObject("exitAdMap");
        // Each key must be a decimal integer and each value an object. Integer.valueOf throws
        // NumberFormatException on any other key, and that exception leaves parse. For example,
        // key "5" stores its AdSlotConfig under 5.
        Iterator<String> keys = exitAds != null ? exitAds.keys() : null;
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            JSONObject exitAd = exitAds.optJSONObject(key);
            AdSlotConfig slotConfig = new AdSlotConfig();
            slotConfig.displayType = exitAd.optInt("displayType");
            slotConfig.displayDuration = exitAd.optLong("displayDuration");
            slotConfig.exitConfig = parseExitTexts(exitAd.optJSONObject("exitConfig"), null);
            c.exitAdMap.put(Integer.valueOf(key), slotConfig);
        }
        JSONObject policies = json.optJSONObject("cardPolicies");
        keys = policies != null ? policies.keys() : null;
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            // Keys follow the same integer rule; a value that is not a number is stored as 0.
            c.cardPolicies.put(Integer.valueOf(key), policies.optInt(key));
        }
        return c;
    }

    /**
     * With json null, the fallback object itself is returned, not a copy.
     */
    private static ExitDialogTexts parseExitTexts(JSONObject json, ExitDialogTexts fallback) {
        if (json == null) {
            return fallback;
        }
        ExitDialogTexts texts = new ExitDialogTexts();
        texts.positiveText = json.optString("positiveText");
        texts.negativeText = json.optString("negativeText");
        JSONArray templates = json.optJSONArray("messageTemplates");
        // Without messageTemplates, the field keeps the value ExitDialogTexts starts with.
        if (templates != null) {
            texts.messageTemplates = new ArrayList();
            for (int i = 0; i < templates.length(); i++) {
                texts.messageTemplates.add(templates.optString(i));
            }
        }
        return texts;
    }

    /**
     * Builds a new AdInfo on each call. The package name comes from the creative's apkName, and
     * the tracking data is filled in by TrackingUrlBuilder from this ad.
     */
    public AdInfo getAdInfo() {
        AdInfo info = new AdInfo();
        info.appName = appName;
        info.packageName = creative.optString("apkName");
        info.trackingData = TrackingUrlBuilder.fillAd(trackingJson, this);
        info.installEventType = installEventType;
        return info;
    }

    public AppConfig getAppConfig() {
        AppConfig appConfig = new AppConfig();
        appConfig.wxAppId = wxAppId;
        return appConfig;
    }

    public JSONObject getCreative() {
        return creative;
    }

    public String getConversionText() {
        return isDownloadApp() ? "立即下载" : "查看详情";
    }

    /**
     * Rounds up: 15500 ms gives 16, and 15000 ms gives 15.
     */
    public int getDurationSeconds() {
        return (int) Math.ceil(durationMillis / 1000.0);
    }

    public Object getGlobalData() {
        return extras.opt("globalData");
    }

    /**
     * Prefers portraitUrl. An absent or empty value falls back to url, and an ad with neither gets
     * an empty string.
     */
    public String getImageUrl() {
        String url = creative.optString("portraitUrl");
        return TextUtils.isEmpty(url) ? creative.optString("url") : url;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Same test as isDownloadApp below.
     */
    public boolean isAppPromotion() {
        return deliverType == 3;
    }

    public boolean isDownloadApp() {
        return deliverType == 3;
    }

    /**
     * deliverType 0 is also what parse stores when the key is missing, so such ads count as
     * click-disabled and reward-only.
     */
    public boolean isClickActionDisabled() {
        return deliverType == 0;
    }

    /**
     * Only a pausable value of 1 counts; an absent or different value means the player is not
     * pausable.
     */
    public boolean isPlayerPausable() {
        return creative.optInt("pausable") == 1;
    }

    public boolean isRewardOnly() {
        return deliverType == 0;
    }

    /**
     * Returns true in every case.
     */
    public boolean needsCloseReport() {
        return true;
    }

    /**
     * Writes the flag into the caller's map and keeps that same map, so the caller's later changes
     * show in bidResult. A later notifyLoss replaces it.
     */
    public void notifyWin(HashMap<String, Object> result) {
        result.put("win", true);
        bidResult = result;
    }

    public void notifyLoss(HashMap<String, Object> result) {
        result.put("win", false);
        bidResult = result;
    }

    /** Reads the tracking URLs delivered with the ad, once. */
    public synchronized void prepare() {
        // The lock and the null check make the work run once. trackingGroups is assigned before
        // parsing, so a failed parse is not retried and keeps the groups read before the failure.
        if (trackingGroups != null) {
            return;
        }
        trackingGroups = new HashMap<>();
        if (trackingJson == null) {
            return;
        }
        try {
            // {"<report type key>": {"<group>": [url, ...]}, ...}
            JSONObject json = new JSONObject(trackingJson);
            Iterator<String> types = json.keys();
            while (types.hasNext()) {
                String type = types.next();
                // Report types whose value is not an object are skipped.
                JSONObject groups = json.optJSONObject(type);
                if (groups == null) {
                    continue;
                }
                Iterator<String> names = groups.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    JSONArray urls = groups.optJSONArray(name);
                    // Groups are merged across report types. For example,
                    // {"t1":{"a":[u1]},"t2":{"a":[u2]}} yields one group a holding u1 under t1 and
                    // u2 under t2.
                    TrackingGroup group = trackingGroups.get(name);
                    if (group == null) {
                        group = new TrackingGroup(name);
                        trackingGroups.put(name, group);
                    }
                    // A missing or non-array URL list still creates the group, left empty for that
                    // type.
                    for (int i = 0; urls != null && i < urls.length(); i++) {
                        group.add(type, urls.optString(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ssp_ad", "tracking of " + adId, e);
        }
    }

    /**
     * Counts a click. actionType 1 is a tap on the close icon, which is not an ad click; the
     * result is 0 for that and the click count otherwise.
     */
    public synchronized int recordClick(int actionType) {
        // For example, two ad clicks and then a close tap return 1, 2 and 0, leaving the count at
        // 2.
        if (actionType == 1) {
            return 0;
        }
        return ++clickCount;
    }
}
