/*
 * A Runnable that passes a loaded full screen ad to the listener held by AdCallback3, on whatever
 * thread runs it.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQyFullScreenAd;

public final class FullScreenLoadTask implements Runnable {
    public final AdCallback3 owner;
    public final IQyFullScreenAd ad;

    public FullScreenLoadTask(AdCallback3 owner, IQyFullScreenAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        owner.listener.onFullScreenAdLoad(ad);
    }
}
