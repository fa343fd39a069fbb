/*
 * A countdown on the main thread that ticks every interval ms; cancel() stops it and start()
 * goes on from where it stopped.
 */
package com.norvabex.sspsdk.internal;

import android.os.Handler;
import android.os.Looper;

public abstract class CountdownTimer implements Runnable {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final long interval;
    public long remaining;
    public boolean running;

    public CountdownTimer(long total, long interval) {
        this.remaining = total;
        this.interval = interval;
    }

    public synchronized void start() {
        // Does nothing while running or with no time left; remaining is never reset, so a finished
        // timer stays finished.
        if (running || remaining <= 0) {
            return;
        }
        running = true;
        // Each wait is min(interval, remaining): total 2500 with interval 1000 gives onTick(1500)
        // at 1000 ms, onTick(500) at 2000 ms, then onFinish at 2500 ms.
        handler.postDelayed(this, Math.min(interval, remaining));
    }

    public synchronized void cancel() {
        running = false;
        // The partial wait before cancel is not subtracted, so start() after cancel waits a full
        // step again.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        synchronized (this) {
            if (!running) {
                return;
            }
            remaining -= Math.min(interval, remaining);
            if (remaining > 0) {
                handler.postDelayed(this, Math.min(interval, remaining));
            } else {
                running = false;
            }
        }
        // The callbacks run after the lock is released, so subclass code does not hold this
        // monitor.
        if (remaining > 0) {
            onTick(remaining);
        } else {
            onFinish();
        }
    }

    public void onTick(long remainingMs) {
    }

    public abstract void onFinish();
}
