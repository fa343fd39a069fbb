/*
 * A rewarded video being watched: its ad, the slot's video, the app's listener, and whether the
 * reward was given.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyAdSlot;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdSession2 {
    public final AtomicBoolean rewarded = new AtomicBoolean(false);
    public AdData ad;
    public QyAdSlot video;
    public IQyRewardVideoAd.IAdInteractionListener listener;
}
