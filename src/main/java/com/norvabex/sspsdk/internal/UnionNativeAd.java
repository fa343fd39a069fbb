package com.norvabex.sspsdk.internal;

public final class UnionNativeAd {
    public final AdData adData;

    public UnionNativeAd(AdData adData) {
        this.adData = adData;
    }
}
