/*
 * The app's native-ad listener of one load: a loaded list reaches it through NativeAdLoadNotifier,
 * an empty one or an error as onError, on the main thread.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.ssp.taskpage.AdListCallback;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdLoadTask implements AdListCallback {
    public final IQYNative.NativeAdListener nativeAdListener;

    public NativeAdLoadTask(IQYNative.NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    @Override
    public void onAdsLoaded(List ads) {
        if (ads.isEmpty()) {
            onError(12, "no native ad loaded.");
        } else {
            Defaults.DEFAULT.execute(new NativeAdLoadNotifier(this, new ArrayList(ads)));
        }
    }

    public void onError(final int code, final String message) {
        Defaults.DEFAULT.execute(new Runnable() {
            @Override
            public void run() {
                nativeAdListener.onError(code, message);
            }
        });
    }
}
