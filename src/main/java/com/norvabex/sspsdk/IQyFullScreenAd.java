/*
 * A loaded full-screen (interstitial) ad.
 */
package com.norvabex.sspsdk;

import android.app.Activity;

/**
 * Handed over through FullScreenAdListener.onFullScreenAdLoad; showFullScreenAd takes the Activity
 * to show over, and the interaction listener receives the shown ad's events.
 */
public interface IQyFullScreenAd {
    void setInteractionListener(AdInteractionListener listener);

    void showFullScreenAd(Activity activity);

    interface AdInteractionListener {
        void onAdShow();

        void onVideoComplete();

        void onAdClick();

        void onAdClose();

        void onError(int code, String message);
    }
}
