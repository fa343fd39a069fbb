/*
 * The state of a wrapped player (2 prepared, 3 playing, 8 completed, 11 stopped, -1 error) and
 * the one who follows it.
 */
package com.norvabex.sspsdk.internal;

public class PlayerStateHolder {
    public int state;
    public final Options options = new Options();
    public StateCallback listener;

    public void onStateChanged(int newState) {
        if (listener != null) {
            listener.onStateChanged(new DownloadState(newState, 0f));
        }
    }

    public static final class Options {
        public int value;
    }
}
