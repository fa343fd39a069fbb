/*
 * Shows the outcome of a coin reward request on the reward screen: the card's granted state, or
 * the manual claim button.
 */
package com.norvabex.sspsdk.internal;

public final class CoinRewardListener {
    public final AdHost host;

    public CoinRewardListener(AdHost host) {
        this.host = host;
    }

    public void onResult(final boolean granted) {
        host.post(new Runnable() {
            @Override
            public void run() {
                if (granted) {
                    host.rewardState = 4;
                    host.cardView.updateRewardState(4, 0L);
                } else {
                    AdHost.initRewardController(host);
                    host.rewardState = 5;
                    host.cardView.updateRewardState(5, host.durationSeconds);
                }
            }
        });
    }
}
