/*
 * Follows the player of a pausable rewarded video: shown once prepared, completed at its end,
 * finished without completion on an error.
 */
package com.norvabex.sspsdk.internal;

public final class PlayerStateListener implements PlaybackCallback {
    public final AdHost host;

    public PlayerStateListener(AdHost host) {
        this.host = host;
    }

    @Override
    public void onPrepared() {
        host.onAdVisible();
    }

    @Override
    public void onError(int what, int extra) {
        host.finishAd();
    }

    @Override
    public void onComplete(AdData adData) {
        host.handleComplete();
    }
}
