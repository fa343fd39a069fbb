/*
 * Hands a loaded rewarded video to the owner's listener through onRewardVideoAdLoad when run, so
 * the delivery can be posted as a Runnable.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQyRewardVideoAd;

public final class RewardAdLoadTask implements Runnable {
    public final RewardVideoCallbackWrapper owner;
    public final IQyRewardVideoAd ad;

    public RewardAdLoadTask(RewardVideoCallbackWrapper owner, IQyRewardVideoAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        owner.listener.onRewardVideoAdLoad(ad);
    }
}
