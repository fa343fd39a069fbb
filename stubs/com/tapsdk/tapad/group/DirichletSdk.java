/*
 * Stand-in for the TapAd "Dirichlet" SDK's entry point (an ad service, not rebuilt). init answers
 * on the main thread, as the SDK does after reaching its server: success when the configuration
 * names a media (id, name and key), a failure otherwise.
 */
package com.tapsdk.tapad.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DirichletSdk {
    public static final int ERROR_CONFIG = 40001;

    static volatile DirichletAdConfig config;

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String message);
    }

    public static void init(Context context, DirichletAdConfig adConfig, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || adConfig == null || !adConfig.isComplete()) {
                config = null;
                listener.onInitFail(ERROR_CONFIG, "media id, name and key are required");
                return;
            }
            config = adConfig;
            listener.onInitSuccess();
        });
    }
}
