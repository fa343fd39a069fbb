package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public final class MarketLauncher extends LaunchHandler {

    public MarketLauncher(int landingType) {
        super(landingType);
    }

    @Override
    public final boolean launch(LaunchParams params) {
        Context context = this.context;
        // marketPackage is the store app meant to handle the intent; packageName is the app whose
        // page is opened.
        String packageName = params.marketPackage;
        String appName = params.packageName;
        try {
            Uri uri = Uri.parse("market://details?id=" + appName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // Any failure, such as no activity resolving the intent, is caught and reported as
            // false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("ssp_download", "launcherMarket: ", e);
            return false;
        }
    }

    @Override
    public final LaunchParams buildLaunchParams(AdRequest request) {
        LaunchParams params = new LaunchParams();
        String packageName = null;
        // Market types 1 to 5 each map to a store package, and any other type leaves it null, so
        // launch lets the system choose any handler; for type 3 the package depends on whether the
        // platform is API 29 or newer.
        if (AppMarketUtils.getMarketType() == 2) {
            packageName = "com.bbk.appstore";
        } else if (AppMarketUtils.getMarketType() == 3) {
            packageName = Build.VERSION.SDK_INT >= 29 ? "com.heytap.market" : "com.oppo.market";
        } else if (AppMarketUtils.getMarketType() == 1) {
            packageName = "com.huawei.appmarket";
        } else if (AppMarketUtils.getMarketType() == 5) {
            packageName = "com.hihonor.appmarket";
        } else if (AppMarketUtils.getMarketType() == 4) {
            packageName = "com.xiaomi.market";
        }

        params.marketPackage = packageName;
        params.packageName = request.packageName;
        // Launchable only when the request names a package.
        params.canLaunch = !TextUtils.isEmpty(params.packageName);
        return params;
    }
}
