/*
 * The game's front for rewarded video: hands each call to the provider, the Dirichlet (TapAd) SDK.
 */
package com.plugin.ad;

import android.app.Activity;

import com.plugin.DirichletAdMgr;

public class RewardVideoManager {
    private static final RewardVideoManager INSTANCE = new RewardVideoManager();

    private final RewardVideoProvider provider = DirichletAdMgr.GetInstance();

    public static RewardVideoManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        provider.init(activity);
    }

    /** The provider shows on the Activity it was initialized with; unitId is the game's scene id. */
    public void show(Activity activity, String unitId) {
        provider.show(unitId);
    }

    public void clearCache() {
        provider.clearCache();
    }

    public void release(Activity activity) {
        provider.release(activity);
    }
}
