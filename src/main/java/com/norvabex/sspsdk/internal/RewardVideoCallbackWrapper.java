/*
 * Passes reward video load results to the app's listener by posting a task on Defaults.DEFAULT, so
 * the listener is called wherever that executor runs it.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyRewardVideoAd;

/**
 * 包装激励视频回调
 */
public final class RewardVideoCallbackWrapper {

    public final IQYNative.RewardVideoAdListener listener;

    public RewardVideoCallbackWrapper(IQYNative.RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void onSuccess(Object obj) {
        // obj must be an IQyRewardVideoAd; any other type throws ClassCastException here.
        final IQyRewardVideoAd result = (IQyRewardVideoAd) obj;
        EmptyConfig defaults = Defaults.DEFAULT;
        defaults.execute(new RewardAdLoadTask(this, result));
    }

    public void onError(int retCode, String errMsg) {
        EmptyConfig defaults = Defaults.DEFAULT;
        defaults.execute(new RewardAdErrorTask(this, retCode, errMsg));
    }
}
