/*
 * Starts a dedicated background thread named ssp_task_queue and binds a MessageHandler to its
 * looper, so queued tasks run off the main thread.
 */
package com.norvabex.sspsdk.internal;

import android.os.HandlerThread;

public final class TaskDispatcher {
    public final TaskQueue queue;
    public final MessageHandler handler;

    public TaskDispatcher(TaskQueue queue) {
        this.queue = queue;
        HandlerThread thread = new HandlerThread("ssp_task_queue");
        thread.start();
        handler = new MessageHandler(this, thread.getLooper());
    }
}
