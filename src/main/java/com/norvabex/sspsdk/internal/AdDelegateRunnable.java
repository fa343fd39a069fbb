/*
 * Lets AdOwner.handle be queued as a Runnable, passing the same owner as both arguments.
 */
package com.norvabex.sspsdk.internal;

public final class AdDelegateRunnable implements Runnable {
    public final AdOwner owner;

    public AdDelegateRunnable(AdOwner adOwner) {
        this.owner = adOwner;
    }

    @Override
    public final void run() {
        AdOwner.handle(this.owner, this.owner);
    }
}
