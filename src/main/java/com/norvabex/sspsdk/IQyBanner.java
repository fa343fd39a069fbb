/*
 * A loaded banner ad.
 */
package com.norvabex.sspsdk;

import android.view.View;

/**
 * Delivered through BannerAdListener.onBannerAdLoad; its click, close and render events go to the
 * registered interaction listener.
 */
public interface IQyBanner {
    View getBannerView();

    void setInteractionListener(IAdInteractionListener listener);

    void destroy();

    interface IAdInteractionListener {
        void onAdClick();

        void onAdClose();

        void onRenderSuccess();
    }
}
