/*
 * A reward view whose label is the ad's conversion text, prefixed with a reward-received notice
 * when targetIndex is 1; its display time comes from the slot config, which must not be null.
 */
package com.norvabex.sspsdk.internal;

public class PlusExitDisplay extends BaseRewardView {
    /** 1 when shown after the reward time was played. */
    public final int targetIndex;
    public final String exitSetting;

    public PlusExitDisplay(AdHost host, AdData adData, int targetIndex, String exitSetting, AdSlotConfig slotConfig,
            AdListener listener) {
        super(host, adData, slotConfig.displayDuration, slotConfig, listener);
        this.targetIndex = targetIndex;
        this.exitSetting = exitSetting;
    }

    @Override
    public String getLabel() {
        return targetIndex == 1 ? "奖励已获得，" + adData.getConversionText() : adData.getConversionText();
    }
}
