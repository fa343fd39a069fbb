/*
 * A reward-screen display whose label puts a fixed phrase in front of the ad's conversion text.
 */
package com.norvabex.sspsdk.internal;

public final class VerticalExitDisplay extends BaseRewardView {
    public VerticalExitDisplay(AdHost host, AdData adData, long duration, AdSlotConfig slotConfig, AdListener listener) {
        super(host, adData, duration, slotConfig, listener);
    }

    @Override
    public String getLabel() {
        return "更多精彩，" + adData.getConversionText();
    }
}
