/*
 * A task of the polling queue: run after delay ms, up to maxAttempts times while execute()
 * returns true.
 */
package com.norvabex.sspsdk.internal;

public abstract class PollingTask3 {
    public int attempts;
    public int maxAttempts = 3;
    public long delay;

    public abstract boolean execute();
}
