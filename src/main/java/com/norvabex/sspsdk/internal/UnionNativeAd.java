/*
 * A union-SDK native ad for the app's own view: once bound to it, the ad's shows and clicks go
 * through AdEventHandler to its UnionNativeAdHandler.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.unionsdk.QiNativeAd;

public final class UnionNativeAd {
    public final AdData adData;
    public final QiNativeAd nativeAd;
    public final UnionNativeAdHandler handler;

    public UnionNativeAd(AdData adData, QiNativeAd nativeAd) {
        this.adData = adData;
        this.nativeAd = nativeAd;
        this.handler = new UnionNativeAdHandler(adData);
    }

    /** The app's view that shows the ad. */
    public void bindView(AdContainerView view) {
        handler.adView = view;
        nativeAd.registerViewForInteraction(view, new AdEventHandler(handler));
    }
}
