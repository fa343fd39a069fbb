/*
 * An immutable tag, message and throwable that LogDispatcher.post hands to Logger.log.
 */
package com.norvabex.sspsdk.internal;

public final class LogEvent {
    public final String tag;
    public final String msg;
    public final Throwable th;

    public LogEvent(String tag, String msg, Throwable th) {
        this.tag = tag;
        this.msg = msg;
        this.th = th;
    }
}
