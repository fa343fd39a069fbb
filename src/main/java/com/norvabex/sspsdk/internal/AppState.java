/*
 * The app's ad state: when the last splash ad showed.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

public final class AppState {
    public static volatile AppState instance;
    public long lastSplashTime;

    public static AppState getInstance(Context context) {
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }
}
