/*
 * Hears apps being installed and removed, for the SDK's app downloads.
 */
package com.norvabex.sspsdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the name as "package:<name>" data; without data there is no
        // name to pass on.
        if (intent.getData() == null) {
            return;
        }
        // The broadcast can arrive before any SDK entry point ran, so the shared context is seeded
        // from the receiver's context.
        if (AppContext.context == null) {
            AppContext.context = context.getApplicationContext();
        }
        // getSchemeSpecificPart gives the bare package name, and the raw action lets the download
        // receiver tell installs from removals.
        DownloadManager.getInstance().packageReceiver.onPackageAction(intent.getData().getSchemeSpecificPart(), intent.getAction());
    }
}
