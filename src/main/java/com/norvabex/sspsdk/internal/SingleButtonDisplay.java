/*
 * A reward-screen display whose label is just the ad's conversion text, with nothing added before
 * or after it.
 */
package com.norvabex.sspsdk.internal;

public final class SingleButtonDisplay extends BaseRewardView {
    public SingleButtonDisplay(AdHost host, AdData adData, long duration, AdSlotConfig slotConfig, AdListener listener) {
        super(host, adData, duration, slotConfig, listener);
    }

    @Override
    public String getLabel() {
        return adData.getConversionText();
    }
}
