/*
 * A loaded rewarded video; shown in RewardVideoActivity.
 */
package com.norvabex.sspsdk.internal;

import android.app.Activity;
import android.content.Intent;

import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.ssp.reward.RewardVideoActivity;

/**
 * Wraps the loaded ad data and its slot in one AdSession2, which gets the listener and which
 * RewardVideoActivity picks up when the ad is shown.
 */
public final class RewardVideoAd implements IQyRewardVideoAd {
    public final AdSession2 session = new AdSession2();

    public RewardVideoAd(QyAdSlot slot, AdData adData) {
        session.ad = adData;
        session.video = slot;
    }

    @Override
    public void setRewardVideoAdInteractionListener(IAdInteractionListener listener) {
        session.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // The session is not put in the intent; it is parked in the activity's static map under
        // the impression id, and the intent carries only that id for the activity to look it up.
        RewardVideoActivity.sessions.put(session.ad.impressionId, session);
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        intent.putExtra(RewardVideoActivity.EXTRA_SESSION, session.ad.impressionId);
        activity.startActivity(intent);
    }
}
