/*
 * An ad network's rewarded video, as RewardVideoManager drives it. The provider keeps the Activity
 * it was initialized with and reports each request's status through AdCallback.
 */
package com.plugin.ad;

import android.app.Activity;

public interface RewardVideoProvider {
    void init(Activity activity);

    void show(String sceneId);

    void clearCache();

    void release(Activity activity);
}
