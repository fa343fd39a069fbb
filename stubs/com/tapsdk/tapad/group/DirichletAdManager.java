/*
 * Stand-in for the TapAd "Dirichlet" SDK's ad manager (an ad service, not rebuilt): hands out the
 * ad loader for an Activity once the SDK is initialized, null before.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

public class DirichletAdManager {
    private static final DirichletAdManager INSTANCE = new DirichletAdManager();

    public static DirichletAdManager get() {
        return INSTANCE;
    }

    public DirichletAdNative createAdNative(Activity activity) {
        DirichletAdConfig current = DirichletSdk.config;
        return current == null || activity == null ? null : new DirichletAdNative(current);
    }
}
