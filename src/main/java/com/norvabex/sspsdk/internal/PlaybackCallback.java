/*
 * Prepared, error (with the player's codes) and completion events of an ad's player.
 */
package com.norvabex.sspsdk.internal;

public interface PlaybackCallback {
    void onPrepared();

    void onError(int what, int extra);

    void onComplete(AdData adData);
}
