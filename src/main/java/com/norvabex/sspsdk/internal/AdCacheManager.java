/*
 * Holds one process-wide BidStore reached through getInstance; store and cache name that same
 * object.
 */
package com.norvabex.sspsdk.internal;

public final class AdCacheManager {
    public static final AdCacheManager instance = new AdCacheManager();
    public final BidStore store = new BidStore();
    public final BidStore cache = store;

    public static AdCacheManager getInstance() {
        return instance;
    }
}
