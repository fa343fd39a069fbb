/*
 * Only keeps the app's SplashAdListener callback passed to its constructor.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQYNative;

public final class SplashListener {
    public final IQYNative.SplashAdListener callback;

    public SplashListener(IQYNative.SplashAdListener callback) {
        this.callback = callback;
    }
}
