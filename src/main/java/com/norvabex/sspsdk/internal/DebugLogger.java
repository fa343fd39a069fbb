/*
 * Logs an ad's steps when the ad asks for debugging.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;

public final class DebugLogger {
    public static final DebugLogger instance = new DebugLogger();

    public void log(String adId, String... parts) {
        Logger.log("ssp_debug", adId + ": " + TextUtils.join(" ", parts), null);
    }
}
