/*
 * Runs one step of the polling task queue on the looper thread for each message. It holds the
 * TaskQueue lock for the whole step, so the queue cannot change halfway through.
 */
package com.norvabex.sspsdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MessageHandler extends Handler {
    public final TaskDispatcher dispatcher;

    public MessageHandler(TaskDispatcher taskDispatcher, Looper looper) {
        super(looper);
        this.dispatcher = taskDispatcher;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        TaskQueue taskQueue = this.dispatcher.queue;
        synchronized (taskQueue) {
            // Nothing runs unless the queue is started, not paused, and has a current task.
            if (taskQueue.started && !taskQueue.paused && taskQueue.current != null) {
                boolean done = taskQueue.current.execute();
                // A task that returns false is dropped, not requeued. If the queue runs empty,
                // current is left null and no next step is scheduled.
                while (!done) {
                    // move on to the next queued task until one completes
                    PollingTask3 next = (PollingTask3) taskQueue.tasks.poll();
                    taskQueue.current = next;
                    if (next == null) {
                        return;
                    }
                    done = next.execute();
                }
                PollingTask3 pollingTask3 = taskQueue.current;
                int i = pollingTask3.attempts + 1;
                pollingTask3.attempts = i;
                // A successful task is requeued with a 60000 ms delay while attempts remain. With
                // maxAttempts 3 it is requeued after attempts 1 and 2 and dropped when attempts
                // reaches 3, so it runs three times in all.
                if (pollingTask3.maxAttempts - i > 0) {
                    pollingTask3.delay = 60000;
                    taskQueue.tasks.addLast(pollingTask3);
                }
                taskQueue.current = null;
                taskQueue.scheduleNext();
            }
        }
    }
}
