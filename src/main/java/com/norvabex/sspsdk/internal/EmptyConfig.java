/*
 * Runs tasks on the main thread.
 */
package com.norvabex.sspsdk.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class EmptyConfig implements Executor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable task) {
        // Posts each task to the main looper and returns at once, so tasks run later on the main
        // thread in posting order.
        handler.post(task);
    }
}
