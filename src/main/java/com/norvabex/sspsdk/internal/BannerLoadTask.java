/*
 * Holds the banner listener, context and ad slot of one banner load as final fields; it does no
 * work itself.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.QyAdSlot;

public final class BannerLoadTask {
    public final IQYNative.BannerAdListener listener;
    public final Context context;
    public final QyAdSlot adSlot;

    public BannerLoadTask(IQYNative.BannerAdListener listener, Context context, QyAdSlot adSlot) {
        this.listener = listener;
        this.context = context;
        this.adSlot = adSlot;
    }
}
