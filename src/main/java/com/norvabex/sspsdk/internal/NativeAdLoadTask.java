package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQYNative;

public final class NativeAdLoadTask {
    public final IQYNative.NativeAdListener nativeAdListener;

    public NativeAdLoadTask(IQYNative.NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }
}
