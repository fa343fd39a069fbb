/*
 * Hands a bid to its callback when run; with a null callback, running does nothing.
 */
package com.norvabex.sspsdk.internal;

public final class AdRequestTask implements Runnable {
    public final AdBid bid;
    public final CallbackType callback;

    public AdRequestTask(AdBid bid, CallbackType callback) {
        this.bid = bid;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onBid(bid);
        }
    }
}
