/*
 * When MediaPlayer finishes, sets both state and playbackState of the VideoPlayer2 to 5 and sends
 * no other notification.
 */
package com.norvabex.sspsdk.internal;

import android.media.MediaPlayer;

public final class CompletionStateListener implements MediaPlayer.OnCompletionListener {
    public final VideoPlayer2 playerState;

    public CompletionStateListener(VideoPlayer2 playerState) {
        this.playerState = playerState;
    }

    @Override
    public void onCompletion(MediaPlayer MediaPlayer) {
        playerState.state = 5;
        playerState.playbackState = 5;
    }
}
