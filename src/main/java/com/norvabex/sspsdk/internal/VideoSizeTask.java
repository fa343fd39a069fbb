/*
 * Packs a video size into one int, width × 10000 + height, and stores it in the player's options:
 * 1920×1080 gives 19201080.
 */
package com.norvabex.sspsdk.internal;

public final class VideoSizeTask implements Runnable {
    public final VideoPlayer player;
    public final int width;
    public final int height;

    public VideoSizeTask(VideoPlayer player, int width, int height) {
        this.player = player;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        player.playerListener.stateHolder.options.value = width * 10000 + height;
    }
}
