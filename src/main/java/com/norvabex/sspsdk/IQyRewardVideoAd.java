/*
 * A loaded rewarded video ad.
 */
package com.norvabex.sspsdk;

import android.app.Activity;

import java.util.Map;

public interface IQyRewardVideoAd {
    void setRewardVideoAdInteractionListener(IAdInteractionListener listener);

    /** Shows the video in its own screen. */
    void showRewardVideoAd(Activity activity);

    interface IAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onVideoComplete();

        void onAdClose();

        void onRewardVerify(Map<String, ?> rewardInfo);
    }
}
