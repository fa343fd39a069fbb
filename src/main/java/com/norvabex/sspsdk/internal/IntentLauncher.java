/*
 * Opens deeplinks and apps, and asks whether packages are installed.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

public abstract class IntentLauncher {
    /** Opens the deeplink, in the given package when newStyle is set; false when nothing opened. */
    public static boolean openDeeplink(boolean newStyle, Context context, String deeplink, String packageName) {
        if (StringUtils.isBlank(deeplink)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package is pinned only in the new style and only for a non-empty name; otherwise
            // the system picks any handler of the URI.
            if (newStyle && !TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("ssp_clickAction", "open deeplink " + deeplink, e);
            return false;
        }
    }

    public static boolean launchApp(Context context, String packageName) {
        // Null comes back when the package is not installed or has no launcher activity; unlike
        // openDeeplink, an exception from startActivity reaches the caller.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static PackageInfo getPackageInfo(String packageName) {
        // Null without a package name or before AppContext.context is set, and also when the
        // package manager throws, as it does for an unknown package.
        if (TextUtils.isEmpty(packageName) || AppContext.context == null) {
            return null;
        }
        try {
            return AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * isPackageInstalled and isNotInstalled both come through here, so an empty name or an unset
     * context counts as not installed for all three.
     */
    public static boolean isInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    public static boolean isPackageInstalled(String packageName) {
        return isInstalled(packageName);
    }

    public static boolean isNotInstalled(String packageName) {
        return !isInstalled(packageName);
    }
}
