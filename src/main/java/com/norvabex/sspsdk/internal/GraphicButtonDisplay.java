/*
 * A reward view whose label is the app name and conversion text joined by one space.
 */
package com.norvabex.sspsdk.internal;

public final class GraphicButtonDisplay extends BaseRewardView {
    public GraphicButtonDisplay(AdHost host, AdData adData, long duration, AdSlotConfig slotConfig, AdListener listener) {
        super(host, adData, duration, slotConfig, listener);
    }

    @Override
    public String getLabel() {
        return adData.appName + " " + adData.getConversionText();
    }
}
