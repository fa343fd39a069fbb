/*
 * The player's risk status, reported with reward verification (0 normal).
 */
package com.norvabex.sspsdk.internal;

public final class PlaybackState {
    public static final PlaybackState instance = new PlaybackState();
    public volatile int status;

    public static PlaybackState getInstance() {
        return instance;
    }
}
