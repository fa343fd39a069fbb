/*
 * Writes log events off the caller's thread.
 */
package com.norvabex.sspsdk.internal;

public final class LogDispatcher {
    public static final LogDispatcher INSTANCE = new LogDispatcher();

    /**
     * Queues the write on TaskExecutor.INSTANCE; the event is logged at debug level even when it
     * carries a throwable.
     */
    public void post(final LogEvent event) {
        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                Logger.log(event.tag, event.msg, event.th);
            }
        });
    }
}
