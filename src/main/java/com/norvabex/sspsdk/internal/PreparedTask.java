/*
 * Marks the VideoPlayer prepared (flag and state 2), then mirrors state 2 into the listener's
 * holder and notifies its callback.
 */
package com.norvabex.sspsdk.internal;

public final class PreparedTask implements Runnable {
    public final VideoPlayer player;

    public PreparedTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.prepared.set(true);
        player.state = 2;
        PlayerStateHolder holder = player.playerListener.stateHolder;
        holder.state = 2;
        holder.onStateChanged(2);
    }
}
