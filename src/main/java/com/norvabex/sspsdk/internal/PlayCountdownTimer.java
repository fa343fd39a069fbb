/*
 * The play clock of a rewarded video: every tick counts a second of play, moves the countdown
 * and progress, shows the displays set for that second, and verifies the reward once the
 * reward time is played. The video's own end completes the ad.
 */
package com.norvabex.sspsdk.internal;

public final class PlayCountdownTimer extends CountdownTimer {
    public final AdHost host;

    public PlayCountdownTimer(AdHost host, long intervalMs) {
        super(Long.MAX_VALUE, intervalMs);
        this.host = host;
    }

    @Override
    public void onTick(long remainingMs) {
        AdHost host = this.host;
        host.showCount++;
        long playedMs = host.showCount * interval;
        host.countDownButton.updateProgress(playedMs);
        if (host.durationSeconds > 0) {
            host.setProgress((int) (playedMs * 100 / (host.durationSeconds * 1000L)), false);
        }
        host.loadAdType(host.showCount);
        if (host.maxPlaySeconds > 0 && host.showCount >= host.maxPlaySeconds && !host.countDownFinished.get()) {
            host.verifyReward(0);
        }
        if (host.showCount >= host.durationSeconds) {
            cancel();
        }
    }

    @Override
    public void onFinish() {
    }
}
