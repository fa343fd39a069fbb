/*
 * Lazily starts one shared "ssp_player" HandlerThread for playback; synchronized so concurrent
 * first callers get the same looper.
 */
package com.norvabex.sspsdk.internal;

import android.os.HandlerThread;
import android.os.Looper;

public abstract class PlayerThreads {
    public static HandlerThread callbackThread;
    public static HandlerThread playerThread;

    public static synchronized Looper getPlayerLooper() {
        if (playerThread == null) {
            playerThread = new HandlerThread("ssp_player");
            playerThread.start();
        }
        return playerThread.getLooper();
    }
}
