/*
 * Runs on the callback executor after playback completes. It moves the wrapper's state holder to
 * state 8 and then to 11, calling onStateChanged for each, and reads the holder from the wrapper
 * again before the second step.
 */
package com.norvabex.sspsdk.internal;

public final class PlaybackCompleteTask implements Runnable {
    public final VideoPlayer player;

    public PlaybackCompleteTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        AdWrapper wrapper = player.playerListener;
        PlayerStateHolder holder = wrapper.stateHolder;
        holder.state = 8;
        holder.onStateChanged(8);
        PlayerStateHolder currentHolder = wrapper.stateHolder;
        int optionValue = currentHolder.options.value;
        currentHolder.state = 11;
        currentHolder.onStateChanged(11);
    }
}
