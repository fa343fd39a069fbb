/*
 * The cached bids by key, best first.
 */
package com.norvabex.sspsdk.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public final class BidStore {
    public final Map<String, TreeSet<AdBid>> entries = new HashMap<>();

    public synchronized void put(String key, AdBid bid) {
        bid.key = key;
        TreeSet<AdBid> bids = entries.get(key);
        if (bids == null) {
            bids = new TreeSet<>();
            entries.put(key, bids);
        }
        bids.add(bid);
    }

    /** The best cached bid, or null. */
    public synchronized AdBid getCached() {
        AdBid best = null;
        for (TreeSet<AdBid> bids : entries.values()) {
            if (!bids.isEmpty() && (best == null || bids.first().compareTo(best) < 0)) {
                best = bids.first();
            }
        }
        return best;
    }

    /** The bid to be used up next: the best cached one. */
    public AdBid nextExpired() {
        return getCached();
    }
}
