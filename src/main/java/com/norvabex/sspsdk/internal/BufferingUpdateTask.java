/*
 * A Runnable that stores a buffering percentage in the player listener's state holder options
 * value, on whatever thread runs it.
 */
package com.norvabex.sspsdk.internal;

public final class BufferingUpdateTask implements Runnable {
    public final VideoPlayer player;
    public final int percent;

    public BufferingUpdateTask(VideoPlayer player, int percent) {
        this.player = player;
        this.percent = percent;
    }

    @Override
    public void run() {
        player.playerListener.stateHolder.options.value = percent;
    }
}
