/*
 * After an advertised app is installed, reports it as active (event 36) while it stays
 * installed; the queue repeats this a minute apart.
 */
package com.norvabex.sspsdk.internal;

import java.util.HashMap;

public final class PackageInstallTask extends QueueTask {
    public final String url;
    public final String packageName;

    public PackageInstallTask(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    @Override
    public boolean execute() {
        if (!IntentLauncher.isInstalled(packageName)) {
            return false;
        }
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("pkg", packageName);
        extras.put("url", url);
        extras.put("n", attempts + 1);
        if (extra != null) {
            extras.put("extra", extra);
        }
        EventReporter.getInstance().report(36, null, extras);
        return true;
    }
}
