/*
 * After the delay, the skip button of a finished ad (not the last) offers the next ad.
 */
package com.norvabex.sspsdk.internal;

public final class SkipTextTimer extends CountdownTimer {
    public final AdHost host;

    public SkipTextTimer(AdHost host, long total, long interval) {
        super(total, interval);
        this.host = host;
    }

    @Override
    public void onFinish() {
        CountDownButton button = host.countDownButton;
        button.applyState(button.finishStyle, "下一个广告");
    }
}
