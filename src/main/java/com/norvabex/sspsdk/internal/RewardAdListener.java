/*
 * What the screen showing a rewarded video hears of it.
 */
package com.norvabex.sspsdk.internal;

import java.util.HashMap;

public interface RewardAdListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdComplete();

    void onAdSkip();

    void onRewardVerify(HashMap<String, Object> rewardInfo);

    void onTemplateRewardVerify(HashMap<String, Object> rewardInfo);
}
