/*
 * Waits up to 1.5 seconds for ReadyState's latch. Only if the latch opens in time does it hand a
 * ValueDispatchTask for this task to the default executor; a timeout or interruption drops the
 * dispatch silently.
 */
package com.norvabex.sspsdk.internal;

import java.util.concurrent.TimeUnit;

public final class DelayedInitTask implements Runnable {
    public final ReadyState owner;

    public DelayedInitTask(ReadyState readyState) {
        this.owner = readyState;
    }

    @Override
    public final void run() {
        try {
            if (this.owner.readyLatch.await(1500L, TimeUnit.MILLISECONDS)) {
                Defaults.DEFAULT.execute(new ValueDispatchTask(this));
            }
        } catch (Exception exc) {
        }
    }
}
