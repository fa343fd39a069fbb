/*
 * Creates a fresh MediaPlayer with the VideoPlayer as its prepared, completion, buffering, error,
 * info and size listener, then stores it and sets state 1. Listeners are attached before the
 * player is stored, so no event can fire without them.
 */
package com.norvabex.sspsdk.internal;

import android.media.MediaPlayer;

public final class PlayerInitTask implements Runnable {
    public final VideoPlayer player;

    public PlayerInitTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player);
        mediaPlayer.setOnCompletionListener(player);
        mediaPlayer.setOnBufferingUpdateListener(player);
        mediaPlayer.setOnErrorListener(player);
        mediaPlayer.setOnInfoListener(player);
        mediaPlayer.setOnVideoSizeChangedListener(player);
        player.mediaPlayer = mediaPlayer;
        player.state = 1;
    }
}
