/*
 * Refreshes the default WebView user agent held in DeviceInfo.osBrand and persists it under
 * "dsua". A stored value is loaded first when memory has none. The fresh fetch is skipped only
 * when a value exists and one specific WebView package reports one fixed version.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;
import android.webkit.WebSettings;

public final class UserAgentUpdater implements Runnable {
    public UserAgentUpdater() {
    }

    /**
     * 异步更新useragent
     */
    @Override
    public void run() {
        final String key = "dsua";
        try {
            DeviceInfo info = DeviceInfo.INSTANCE;
            if (TextUtils.isEmpty(info.osBrand)) {
                info.osBrand = LocalStorage.getInstance(AppContext.context).getString(key);
            }
            // 已有缓存且 WebView 为该版本时不再重新获取
            if (!TextUtils.isEmpty(info.osBrand) && "12.1.2.314".equals(AppContext.context.getPackageManager()
                    .getPackageInfo("com.huawei.webview", 128).versionName)) {
                return;
            }
        } catch (Throwable ignored) {
        }

        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(AppContext.context);
        } catch (Throwable th) {
            Logger.error("ssp_sdk", "updateDefaultUserAgentInBackground", th);
        }
        // An empty or failed fetch leaves the previous value in memory and in storage.
        if (!TextUtils.isEmpty(userAgent)) {
            DeviceInfo.INSTANCE.osBrand = userAgent;
            LocalStorage.getInstance(AppContext.context).putString("iad_dev", key, userAgent);
        }
    }
}
