/*
 * Stand-in for the Cocos engine's CocosHelper: the game's thread, on which the engine runs scripts.
 */
package com.cocos.lib;

import android.os.Handler;
import android.os.HandlerThread;

public class CocosHelper {
    private static Handler gameHandler;

    static synchronized Handler startGameThread() {
        if (gameHandler == null) {
            HandlerThread thread = new HandlerThread("GameThread");
            thread.start();
            gameHandler = new Handler(thread.getLooper());
        }
        return gameHandler;
    }

    public static void runOnGameThread(Runnable runnable) {
        startGameThread().post(runnable);
    }
}
