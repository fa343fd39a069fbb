/*
 * Turns a player info event into state: only what 3, the first rendered video frame, sets the
 * listener's holder to 3 (playing) and notifies; every other info code is ignored.
 */
package com.norvabex.sspsdk.internal;

public final class PlayerInfoTask implements Runnable {
    public final VideoPlayer player;
    public final int what;
    public final int extra;

    public PlayerInfoTask(VideoPlayer player, int what, int extra) {
        this.player = player;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public void run() {
        // 3: the first frame shows
        if (what == 3) {
            PlayerStateHolder holder = player.playerListener.stateHolder;
            holder.state = 3;
            holder.onStateChanged(3);
        }
    }
}
