/*
 * The SDK's log, on Android's log.
 */
package com.norvabex.sspsdk.internal;

import android.util.Log;

/**
 * Static wrappers: error goes to Log.e and log to Log.d, each with the caller's tag and throwable.
 */
public abstract class Logger {
    public static void error(String tag, String msg, Throwable th) {
        Log.e(tag, msg, th);
    }

    public static void log(String tag, String msg, Throwable th) {
        Log.d(tag, msg, th);
    }
}
