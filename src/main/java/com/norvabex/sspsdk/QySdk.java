/*
 * The SDK's start: init() once with the application, then createAdNative() for the ad loaders.
 */
package com.norvabex.sspsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvabex.sspsdk.internal.AppContext;
import com.norvabex.sspsdk.internal.DeviceInfo;
import com.norvabex.sspsdk.internal.DeviceInfo2;
import com.norvabex.sspsdk.internal.NativeLoader;
import com.norvabex.sspsdk.internal.PackageReceiver;
import com.norvabex.sspsdk.internal.TaskExecutor;
import com.norvabex.sspsdk.internal.UserAgentUpdater;

public final class QySdk {
    public static void init(Context context, QyCustomMade customMade) {
        AppContext.context = context.getApplicationContext();
        DeviceInfo2.customMade = customMade;
        DeviceInfo.INSTANCE.detectOsType();
        DeviceInfo.INSTANCE.resolveScreenSize();
        TaskExecutor.INSTANCE.execute(new UserAgentUpdater());
        // Package broadcasts reach only receivers registered at run time (Android 8 and later).
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        AppContext.context.registerReceiver(new PackageReceiver(), packages);
    }

    public static IQYNative createAdNative(Context context) {
        return new NativeLoader(context);
    }
}
