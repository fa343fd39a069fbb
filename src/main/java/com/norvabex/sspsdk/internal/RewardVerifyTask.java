/*
 * Sends the reward-verified callback for an ad session at most once: the first run flips the
 * session's rewarded flag, builds a string map describing the reward, logs the event and passes
 * the map to the session's listener. Later runs on the same session do nothing.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;

import com.norvabex.sspsdk.IQyRewardVideoAd;

import java.util.HashMap;

/**
 * 激励广告的回调
 */
public final class RewardVerifyTask implements Runnable {
    public final AdSessionHolder source;

    public RewardVerifyTask(AdSessionHolder adSessionHolder) {
        source = adSessionHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        AdSession2 adSession = source.session;

        // The atomic compare-and-set makes the callback fire once per session, even if several
        // threads or repeated posts run this task.
        if (adSession.rewarded.compareAndSet(false, true)) {
            HashMap extras = new HashMap<>(4);
            extras.put("verifyType", "real");
            extras.put("impressionId", adSession.ad.impressionId);
            extras.put("videoId", adSession.video.getVideoId());
            extras.put("albumId", adSession.video.getAlbumId());
            // Amount and message are added only when present, so listeners must handle both keys
            // being absent.
            if (adSession.ad.rewardAmount > 0) {
                extras.put("rewardAmount", adSession.ad.rewardAmount + "");
            }
            if (!TextUtils.isEmpty(adSession.ad.rewardMsg)) {
                extras.put("rewardMsg", adSession.ad.rewardMsg);
            }
            extras.put("risk", PlaybackState.getInstance().status);

            Logger.log("ssp_reward", "onRewardVerify", null);
            DebugLogger.instance.log(adSession.ad.adId, "onRewardVerify()");
            IQyRewardVideoAd.IAdInteractionListener listener = adSession.listener;
            if (listener != null) {
                listener.onRewardVerify(extras);
            }
        }
    }
}
