/*
 * Turns the union SDK's native-ad result for a banner request into banner listener callbacks. It
 * also sends an ADN result report with the elapsed time since startTime.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.unionsdk.QiClient;
import com.norvabex.unionsdk.QiNativeAd;

import java.util.List;

public final class NativeAdLoadListener implements QiClient.NativeAdListener {
    public final AdData adData;
    public final BannerLoadTask bannerCallback;
    public final long startTime;

    public NativeAdLoadListener(BannerLoadTask callback, AdData adData, long start) {
        this.bannerCallback = callback;
        this.adData = adData;
        this.startTime = start;
    }

    @Override
    public final void onError(int mainCode, String subCode) {
        // The ADN's main and sub codes are combined with adnInfo into one message. The banner
        // listener receives that message under error 12, and the report records it as a failure.
        String debiErrorMessage = AdUtils.formatAdnError(subCode, this.adData.adnInfo, mainCode);
        Logger.error("ssp_Banner", "loadTemplateAd(): error, adId:" + this.adData.adId + ";" + debiErrorMessage, null);

        this.bannerCallback.listener.onError(12, debiErrorMessage);

        EventReporter.getInstance().reportAdnResult(this.adData, System.currentTimeMillis() - this.startTime, subCode, mainCode,
                false);
    }

    @Override
    public final void onNativeAdLoad(List nativeAds) {
        // A null or empty list reaches the listener as error 12 with main code -999, and no ADN
        // result report is sent for it.
        if (nativeAds == null || nativeAds.isEmpty()) {
            bannerCallback.listener.onError(12,
                    AdUtils.formatAdnError("adn callback list is empty.", adData.adnInfo, -999));

            return;
        }

        // Only the first ad in the list is used.
        BannerAdImpl bannerAd = new UnionBannerAd(this.bannerCallback.context, this.adData, (QiNativeAd) nativeAds.get(0),
                this.bannerCallback.adSlot);
        // A banner whose view could not be built yields error 4, yet the ADN result below is still
        // reported as a success.
        if (bannerAd.adView != null) {
            this.bannerCallback.listener.onBannerAdLoad(bannerAd);
        } else {
            this.bannerCallback.listener.onError(4, "create ad view error.");
        }

        EventReporter.getInstance().reportAdnResult(this.adData, System.currentTimeMillis() - this.startTime, "", 0, true);
    }
}
