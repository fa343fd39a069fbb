/*
 * Message 110: the player has buffered too long; it is reported as a player error.
 */
package com.norvabex.sspsdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class TimeoutHandler extends Handler {
    public final VideoPlayer player;

    public TimeoutHandler(VideoPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 110) {
            player.onError(player.mediaPlayer, 110, 0);
        }
    }
}
