/*
 * Turns a click on an ad into an action and returns a power-of-two code for the outcome. 0 means
 * ignored, 1 a landing page or no action, 2 a queued download, 4 a launched deeplink or plugin, 8
 * an opened installed app, 16 a mini program or custom registration, 32 a shown confirmation
 * popup, and -1 unsupported or failed. The click's EventType picks the branch first, then
 * adData.deliverType through ClickModeChecker. Most fallbacks end in openDetailPage, which starts
 * the in-app web page activity.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.norvabex.sspsdk.QyCustomMade;
import com.norvabex.sspsdk.component.webview.DetailPageData;
import com.norvabex.sspsdk.ssp.activity.QyDetailPageActivityNew;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class ClickActionHandler {
    /**
     * The ClickBean supplies the per-click details. Its clickMode is 1 after
     * ClickBean.setClickState(5) and 2 after any other nonzero state.
     */
    public static int handleClickAction(Context context, AdData adData, ClickBean clickBean) {
        EventType eventType = clickBean.clickAction;
        // A missing action is treated as DEFAULT instead of being rejected.
        if (eventType == null) {
            eventType = EventType.DEFAULT;
        }
        if (EventType.IGNORED == eventType || EventType.BLOCKED == eventType) {
            return 0;
        }
        String detailPage = adData.getCreative().optString("detailPage");
        // DETAIL_PAGE opens the creative's detailPage for every delivery type. A blank value opens
        // nothing but still returns 1.
        if (EventType.DETAIL_PAGE == eventType) {
            openDetailPage(context, detailPage, adData);
            return 1;
        }
        String label = eventType.label;
        int mode = adData.deliverType;
        if (ClickModeChecker.matches(2, mode)) {
            // Ads of subType 3014 first try the app deeplink or, when it is empty, the registered
            // plugin handlers. Success returns 4; otherwise control falls through to the landing
            // page.
            if (ClickModeChecker.matches(2, adData.deliverType) && adData.subType == 3014) {
                boolean customized = DeviceInfo2.isCustomized();
                ArrayList handlers = HandlerRegistry.handlers;
                String appDeeplink = adData.appDeeplink;
                boolean launched = false;
                if (TextUtils.isEmpty(appDeeplink)) {
                    // Without customization, every handler is tried in order and the first that
                    // launches wins.
                    if (!customized) {
                        Iterator it = HandlerRegistry.handlers.iterator();
                        while (it.hasNext()) {
                            if (((PluginHandler) it.next()).launch(context, adData.extraTarget, adData.extraParams)) {
                                return 4;
                            }
                        }
                    } else {
                        // only the first handler that supports the host is tried
                        Iterator it = HandlerRegistry.handlers.iterator();
                        while (it.hasNext()) {
                            PluginHandler pluginHandler = (PluginHandler) it.next();
                            if (!pluginHandler.config.supportedHosts.isEmpty() && pluginHandler.config.supportedHosts.contains(DeviceInfo2.hostId)) {
                                launched = pluginHandler.launch(context, adData.extraTarget, adData.extraParams);
                                break;
                            }
                        }
                    }
                } else {
                    launched = IntentLauncher.openDeeplink(false, context, appDeeplink, null);
                }
                if (launched) {
                    return 4;
                }
            }
            // NO_LANDING returns 1 without opening anything.
            if (EventType.NO_LANDING.equals(eventType)) {
                return 1;
            }
            openDetailPage(context, adData.clickUrl, adData);
            return 1;
        }
        if (ClickModeChecker.matches(3, mode)) {
            if (EventType.NO_LANDING.equals(eventType)) {
                return 1;
            }
            String packageName = clickBean.apkName;
            // The package name from the click wins; the creative's apkName is only the fallback.
            if (TextUtils.isEmpty(packageName)) {
                packageName = adData.getCreative().optString("apkName");
            }
            String deeplink = adData.getCreative().optString("deeplink");
            // An installed app is opened by deeplink, in new style unless deeplinkNewFlag is not
            // "1" (the default is "1"). If that fails, the package is launched; 8 is returned
            // either way.
            if (IntentLauncher.isInstalled(packageName)) {
                if (!IntentLauncher.openDeeplink(TextUtils.equals("1", adData.getCreative().optString("deeplinkNewFlag", "1")), context, deeplink, packageName)) {
                    IntentLauncher.launchApp(context, packageName);
                }
                return 8;
            }
            // When bit 4 of the action's flags is set and the click is not mode 1, a landing page
            // is shown instead of a download, except for render types 3 and 8.
            if ((eventType.flags & 4) != 0 && clickBean.clickMode != 1) {
                int renderType = adData.renderType;
                if (renderType != 3 && renderType != 8) {
                    openDetailPage(context, detailPage, adData);
                    return 1;
                }
            }
            // Mode-1 clicks, explicit download actions, render types 3 and 8, and mode-2 clicks on
            // a label ending in "button" go straight to the download. Everything else gets a
            // confirmation popup or the landing page.
            if (clickBean.clickMode != 1 && EventType.DIRECT_DOWNLOAD != eventType && EventType.INSTANT_DOWNLOAD != eventType) {
                int renderType = adData.renderType;
                if (renderType != 3 && renderType != 8 && (!label.endsWith("button") || clickBean.clickMode != 2)) {
                    View view = clickBean.view;
                    // The popup needs the clicked view, confirmMode 1 and a popupConfig. It fills
                    // the screen (-1 is MATCH_PARENT), is focusable, and is dismissed by a tap on
                    // its content.
                    if (view != null && adData.confirmMode == 1 && adData.popupConfig != null) {
                        ClickOverlay clickOverlay = new ClickOverlay(view, adData);
                        View anchor = clickBean.view;
                        try {
                            PopupWindow popupWindow = new PopupWindow(clickOverlay.contentView, -1, -1, true);
                            popupWindow.setContentView(clickOverlay.contentView);
                            clickOverlay.contentView.setOnClickListener(new DismissListener(popupWindow));
                            // showAtLocation needs the anchor attached to a window and centers the
                            // popup (17 is Gravity.CENTER). Without a window token, or if building
                            // the popup throws, the landing page opens instead.
                            if (anchor.getWindowToken() != null) {
                                popupWindow.showAtLocation(anchor, 17, 0, 0);
                                return 32;
                            }
                        } catch (Throwable e) {
                            int code = clickOverlay.status.code;
                        }
                    }
                    openDetailPage(context, detailPage, adData);
                    return 1;
                }
            }
            // Queues the app download with the package, name, icon, deeplink and click URL from
            // the ad, and returns 2 without waiting.
            String clickUrl = adData.clickUrl;
            AdRequestBuilder builder = new AdRequestBuilder();
            builder.packageName = packageName;
            builder.appName = adData.appName;
            builder.iconUrl = adData.appIconUrl;
            builder.deeplink = deeplink;
            builder.clickUrl = clickUrl;
            AdRequestBuilder requestBuilder = builder.withAdInfo(adData.getAdInfo());
            AdRequest adRequest = new AdRequest(requestBuilder);
            DownloadManager.getInstance().enqueue(adRequest);
            return 2;
        }
        // A delivery type matching none of 2, 3, 4 or 5 returns -1.
        if (!ClickModeChecker.matches(4, mode)) {
            if (!ClickModeChecker.matches(5, mode)) {
                return -1;
            }
            // A customized host gets the first chance through QyCustomMade.registration, and true
            // ends the click with 16.
            if (DeviceInfo2.isCustomized()) {
                String clickUrl = adData.clickUrl;
                QyCustomMade customMade = DeviceInfo2.customMade;
                if (customMade != null && customMade.registration(clickUrl)) {
                    return 16;
                }
            }
            try {
                String clickUrl = adData.clickUrl;
                String appId = adData.getAppConfig().wxAppId;
                // clickUrl must be JSON holding a biz_params object whose biz_params string is a
                // query string. A parse failure or missing object throws, which ends in -1.
                String bizParams = new JSONObject(clickUrl).optJSONObject("biz_params").optString("biz_params");
                AtomicInteger counter = AdUtils.counter;
                HashMap params = new HashMap<>();
                String[] pairs = bizParams.split("&");
                for (String pair : pairs) {
                    // Splitting with limit 2 keeps '=' inside values. For "a=x=y&b", key a maps to
                    // the decoded "x=y", and b is skipped because it has no value.
                    String[] keyValue = pair.split("=", 2);
                    if (keyValue.length == 2) {
                        params.put(keyValue[0], AdUtils.decode(keyValue[1]));
                    }
                }
                String miniAppName = (String) params.get("miniAppName");
                String miniAppPath = (String) params.get("miniAppPath");
                String miniProgramType = (String) params.get("miniProgramType");
                String extData = (String) params.get("extData");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = miniAppName;
                if (!TextUtils.isEmpty(miniAppPath)) {
                    req.path = miniAppPath;
                }
                // miniProgramType is parsed with 0 as the fallback argument. path and extData are
                // set only when non-empty.
                req.miniprogramType = AdUtils.parseInt(miniProgramType, 0);
                if (!TextUtils.isEmpty(extData)) {
                    req.extData = extData;
                }
                WXAPIFactory.createWXAPI(context, appId).sendReq(req);
                return 16;
            } catch (Throwable e) {
                Logger.error("ssp_clickAction", "open wx error", e);
                return -1;
            }
        }
        // Delivery type 4 uses the deeplink only when it is non-blank and the package is
        // installed. Otherwise the click URL opens as a landing page.
        String packageName = adData.getCreative().optString("apkName");
        String deeplink = adData.getCreative().optString("deeplink");
        if (!StringUtils.isBlank(deeplink) && IntentLauncher.isInstalled(packageName)) {
            if (IntentLauncher.openDeeplink(TextUtils.equals("1", adData.getCreative().optString("deeplinkNewFlag", "1")), context, deeplink, packageName)) {
                return 4;
            }
        }
        openDetailPage(context, adData.clickUrl, adData);
        return 1;
    }

    /**
     * A blank URL opens nothing.
     */
    public static void openDetailPage(Context context, String url, AdData adData) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), QyDetailPageActivityNew.class);
        intent.setAction("android.intent.action.VIEW");
        intent.putExtra("dataBean", DetailPageData.create(url, adData));
        // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK
        // (268435456) is required. A failed start is logged, not thrown.
        intent.addFlags(268435456);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("ssp_clickAction", "open Web view: ", e);
        }
    }
}
