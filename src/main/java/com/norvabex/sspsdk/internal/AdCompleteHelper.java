package com.norvabex.sspsdk.internal;

import android.content.Context;

import com.norvabex.sspsdk.QyAdSlot;

public abstract class AdCompleteHelper {
    /** Hands the winning ad of a load to its listener. */
    public static void complete(QyAdSlot slot, AdData adData, Context context, AdLoadRequest.Listener listener) {
        if (AppContext.context == null && context != null) {
            AppContext.context = context.getApplicationContext();
        }
        listener.onAdLoaded(slot, adData);
    }
}
