/*
 * The claim button shown when the coin reward did not arrive: a tap asks for it again.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

public final class ManualRewardDisplay extends BaseRewardView {
    public final CoinConfig coinConfig;

    public ManualRewardDisplay(AdHost host, AdData adData, CoinConfig coinConfig, AdListener listener) {
        super(host, adData, 0L, null, listener);
        this.coinConfig = coinConfig;
    }

    @Override
    public String getLabel() {
        return coinConfig != null ? coinConfig.buttonText : "领取奖励";
    }

    public void showClaimButton() {
        show();
    }

    @Override
    public void onClick(View v) {
        destroy();
        host.requestCoinReward();
    }
}
