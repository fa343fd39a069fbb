/*
 * Takes the next expired bid from the collector's BidStore, removes that bid from the store's
 * per-key set, and gives it to the AdLoadFinisher. When no bid is expired, the finisher is
 * finished without a bid being set.
 */
package com.norvabex.sspsdk.internal;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * 广告存储的移除缓存逻辑
 */
public final class CacheEntryEvictor {
    public final ResultCollector owner;

    public CacheEntryEvictor(ResultCollector owner) {
        this.owner = owner;
    }

    /***
     * 取出一条缓存，从存储中移除后交给完成回调
     */
    public void evictCurrent() {
        AdBid expiredBid = owner.dataSource.store.nextExpired();
        if (expiredBid != null) {
            BidStore store = owner.dataSource.store;
            String key = expiredBid.key;
            // Removal holds the store's lock and stops at the first equal bid, so only one match
            // is removed; a missing key leaves the store unchanged.
            synchronized (store) {
                TreeSet bids = (TreeSet) store.entries.get(key);
                if (bids != null) {
                    Iterator iterator = bids.iterator();
                    while (iterator.hasNext()) {
                        if (((AdBid) iterator.next()).equals(expiredBid)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            final AdLoadFinisher finisher = owner.callback.env;
            // adBid is assigned before finish() so the finisher sees it; in the else branch, adBid
            // keeps whatever value it had.
            finisher.adBid = expiredBid;
            finisher.finish();
        } else {
            owner.callback.env.finish();
        }
    }
}
