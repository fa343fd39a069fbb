/*
 * Load-result listeners of the SDK's ad types.
 */
package com.norvabex.sspsdk;

import java.util.List;

/**
 * Each load method takes a slot built with QyAdSlot.Builder and answers through the listener of
 * its ad type, either with the loaded ad or with onError carrying a code and message.
 */
public interface IQYNative {
    void loadSplashAd(QyAdSlot slot, SplashAdListener listener);

    void loadRewardVideoAd(QyAdSlot slot, RewardVideoAdListener listener);

    void loadFullScreenAd(QyAdSlot slot, FullScreenAdListener listener);

    void loadBannerAd(QyAdSlot slot, BannerAdListener listener);

    void loadNativeAd(QyAdSlot slot, NativeAdListener listener);

    interface SplashAdListener {
        void onSplashAdLoad(IQySplash ad);

        void onError(int code, String message);
    }

    interface RewardVideoAdListener {
        void onRewardVideoAdLoad(IQyRewardVideoAd ad);

        void onError(int code, String message);
    }

    interface FullScreenAdListener {
        void onFullScreenAdLoad(IQyFullScreenAd ad);

        void onError(int code, String message);
    }

    interface BannerAdListener {
        void onBannerAdLoad(IQyBanner ad);

        void onError(int code, String message);
    }

    interface NativeAdListener {
        /**
         * The ads arrive in a raw List, so a caller casts each element itself.
         */
        void onNativeAdLoad(List ads);

        void onError(int code, String message);
    }
}
