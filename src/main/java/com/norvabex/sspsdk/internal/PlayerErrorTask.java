/*
 * Moves a VideoPlayer error into the player listener's state holder: stores the what code in its
 * options, sets state -1 and tells the holder's callback with -1.
 */
package com.norvabex.sspsdk.internal;

public final class PlayerErrorTask implements Runnable {
    public final VideoPlayer player;
    public final int what;
    public final int extra;

    public PlayerErrorTask(VideoPlayer player, int what, int extra) {
        this.player = player;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public void run() {
        PlayerStateHolder holder = player.playerListener.stateHolder;
        holder.options.value = what;
        holder.state = -1;
        holder.onStateChanged(-1);
    }
}
