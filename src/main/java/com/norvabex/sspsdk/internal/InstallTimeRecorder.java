/*
 * When each advertised app was installed, and the packages still waiting for their install.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both members share the instance lock; removal from the pending list takes out one occurrence of
 * the name.
 */
public final class InstallTimeRecorder {
    public static final InstallTimeRecorder instance = new InstallTimeRecorder();
    public final HashMap<String, Long> installTimes = new HashMap<>();
    public final List<String> pendingPackages = new ArrayList<>();

    public static InstallTimeRecorder getInstance() {
        return instance;
    }

    /**
     * A newer time replaces an earlier one for the package, and recording it also clears the
     * package from the pending list.
     */
    public synchronized void recordInstallTime(String packageName, long time) {
        installTimes.put(packageName, time);
        pendingPackages.remove(packageName);
    }

    /**
     * Drops the package from the pending list without recording a time.
     */
    public synchronized void removePackage(String packageName) {
        pendingPackages.remove(packageName);
    }
}
