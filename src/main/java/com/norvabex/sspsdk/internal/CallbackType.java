/*
 * Receives the bid that a load hands on instead of its own ad.
 */
package com.norvabex.sspsdk.internal;

public interface CallbackType {
    void onBid(AdBid bid);
}
