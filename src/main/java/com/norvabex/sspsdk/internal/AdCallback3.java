/*
 * Wraps one full-screen load listener; listener and callback both hold the object passed to the
 * constructor.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQYNative;

public final class AdCallback3 {
    public final IQYNative.FullScreenAdListener listener;
    public final IQYNative.FullScreenAdListener callback;

    public AdCallback3(IQYNative.FullScreenAdListener listener) {
        this.listener = listener;
        this.callback = listener;
    }
}
