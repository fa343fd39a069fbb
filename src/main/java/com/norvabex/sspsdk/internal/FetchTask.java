/*
 * Asks one channel of a waterfall level for its bid: the channel's floor price at that level.
 */
package com.norvabex.sspsdk.internal;

import java.util.concurrent.Callable;

public final class FetchTask implements Callable<AdBid> {
    public final LoopRange range;
    public final CidConfig cid;

    public FetchTask(LoopRange range, CidConfig cid) {
        this.range = range;
        this.cid = cid;
    }

    @Override
    public AdBid call() {
        AdBid bid = new AdBid();
        bid.level = range.level - 1;
        bid.value = cid.value;
        bid.price = cid.value;
        bid.adnId = cid.id;
        bid.slotId = "fullscreen";
        return bid;
    }
}
