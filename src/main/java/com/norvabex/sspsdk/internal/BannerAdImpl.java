/*
 * A banner ad: its view, its ad, and the app's interaction listener (a render before the
 * listener is set is remembered).
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.IQyBanner;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdImpl implements IQyBanner {
    public final Context context;
    public final AdData adData;
    public View adView;
    public String extraParams;
    public PageDisplayCallback pageDisplayCallback;
    public IQyBanner.IAdInteractionListener interactionListener;
    /**
     * Records a render that finished before any listener was set; setInteractionListener clears it
     * with compareAndSet, so the pending onRenderSuccess is replayed at most once.
     */
    public final AtomicBoolean renderSuccessPending = new AtomicBoolean(false);
    public final BannerInteractionHandler eventHandler = new BannerInteractionHandler(this);

    public BannerAdImpl(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
        // The extra params are read from adData once, at construction.
        this.extraParams = adData.extraParams;
    }

    @Override
    public View getBannerView() {
        return adView;
    }

    @Override
    public void setInteractionListener(IQyBanner.IAdInteractionListener listener) {
        interactionListener = listener;
        // A null listener leaves the pending flag set, so a later non-null listener still receives
        // the replayed render success.
        if (listener != null && renderSuccessPending.compareAndSet(true, false)) {
            listener.onRenderSuccess();
        }
    }

    /**
     * Detaches the view only when its parent is a ViewGroup, then drops the reference, so
     * getBannerView returns null afterwards.
     */
    public void destroy() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
