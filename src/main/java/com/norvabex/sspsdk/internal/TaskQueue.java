/*
 * The polling queue: runs its tasks one after another on its own thread, each after its delay.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayDeque;
import java.util.Deque;

public final class TaskQueue {
    public static volatile TaskQueue instance;
    public final Deque<PollingTask3> tasks = new ArrayDeque<>();
    public boolean started;
    public boolean paused;
    public PollingTask3 current;
    public TaskDispatcher dispatcher;

    public static TaskQueue getInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    instance = new TaskQueue();
                }
            }
        }
        return instance;
    }

    public synchronized void enqueue(QueueTask task) {
        tasks.addLast(task);
        if (!started) {
            started = true;
            dispatcher = new TaskDispatcher(this);
        }
        if (current == null) {
            scheduleNext();
        }
    }

    /** Takes the next task and runs it after its delay. */
    public synchronized void scheduleNext() {
        current = tasks.poll();
        if (current != null) {
            dispatcher.handler.sendEmptyMessageDelayed(1, current.delay);
        }
    }
}
