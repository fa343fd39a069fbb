/*
 * A Runnable that calls ReadyState.refresh on the owner of the DelayedInitTask, so the refresh can
 * be posted to run elsewhere or later.
 */
package com.norvabex.sspsdk.internal;

public final class ValueDispatchTask implements Runnable {
    public final DelayedInitTask target;

    public ValueDispatchTask(DelayedInitTask target) {
        this.target = target;
    }

    @Override
    public void run() {
        ReadyState.refresh(target.owner);
    }
}
