/*
 * The extra display that covers the video.
 */
package com.norvabex.sspsdk.internal;

public final class FullscreenExitDisplay extends PlusExitDisplay {
    public FullscreenExitDisplay(AdHost host, AdData adData, int targetIndex, String exitSetting, AdSlotConfig slotConfig,
            AdListener listener) {
        super(host, adData, targetIndex, exitSetting, slotConfig, listener);
    }

    /** Type 1: the video's countdown waits while it shows. */
    @Override
    public int getAdType() {
        return 1;
    }
}
