/*
 * A banner made of a union-SDK native ad: the ad's picture, whose tap is a click and which
 * reports its render once laid out.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.view.View;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.component.imageview2.QYImageView2;
import com.norvabex.unionsdk.QiNativeAd;

/**
 * The banner's view is a single image whose own tap listener turns each tap into a CLICK event for
 * the inherited eventHandler.
 */
public final class UnionBannerAd extends BannerAdImpl implements View.OnClickListener {
    public final QiNativeAd nativeAd;
    public final QyAdSlot adSlot;

    public UnionBannerAd(Context context, AdData adData, QiNativeAd nativeAd, QyAdSlot adSlot) {
        super(context, adData);
        this.nativeAd = nativeAd;
        this.adSlot = adSlot;
        QYImageView2 imageView = new QYImageView2(context);
        imageView.setImageUrl(adData.getImageUrl());
        imageView.setOnClickListener(this);
        // Posted to the view, so the show report and view event 1 run on the main thread after the
        // view is attached, not inside the constructor.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                StatsReporter.getInstance().report(12, UnionBannerAd.this.adData, null);
                eventHandler.onViewEvent(1);
            }
        });
        adView = imageView;
    }

    @Override
    public void onClick(View v) {
        // Every tap on the picture becomes a plain CLICK event, wrapped in a ClickBean for the
        // handler.
        AdEventData data = new AdEventData();
        data.view = v;
        data.eventType = EventType.CLICK;
        eventHandler.onClick(new ClickBean(data));
    }
}
