/*
 * Follows the player of a rewarded video that can't be paused: its countdown starts once the
 * video is prepared.
 */
package com.norvabex.sspsdk.internal;

public final class VideoEventListener implements PlaybackCallback {
    public final AdHost host;

    public VideoEventListener(AdHost host) {
        this.host = host;
    }

    @Override
    public void onPrepared() {
        host.onAdVisible();
        host.resumeTimer();
    }

    @Override
    public void onError(int what, int extra) {
        host.finishAd();
    }

    @Override
    public void onComplete(AdData adData) {
        if (host.lifecycleHelper != null) {
            host.lifecycleHelper.cancel();
        }
        host.handleComplete();
    }
}
