/*
 * A plain MediaPlayer wrapper that starts once prepared when asked to play (targetState 3).
 */
package com.norvabex.sspsdk.internal;

import android.media.MediaPlayer;

public final class VideoPlayer2 {
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public int state;
    public int playbackState;
    public int currentState;
    public int targetState;
    public int videoWidth;
    public int videoHeight;
    public VideoSource videoSource;
    public MediaPlayer.OnPreparedListener onPreparedListener;

    public VideoPlayer2() {
        // Both listeners are built around this wrapper rather than the raw MediaPlayer.
        mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new CompletionStateListener(this));
    }

    /**
     * Starts playback and sets all three state fields to 3 together; targetState is left
     * unchanged.
     */
    public void start() {
        mediaPlayer.start();
        currentState = 3;
        state = 3;
        playbackState = 3;
    }
}
