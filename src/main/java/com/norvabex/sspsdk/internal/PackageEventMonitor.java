/*
 * Passes package events (2 added, 3 removed) on to a watcher's handler while one runs.
 */
package com.norvabex.sspsdk.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PackageEventMonitor {
    public static final PackageEventMonitor instance = new PackageEventMonitor();
    public final AtomicBoolean running = new AtomicBoolean(false);
    public Handler handler = new Handler(Looper.getMainLooper());

    public static PackageEventMonitor getInstance() {
        return instance;
    }
}
