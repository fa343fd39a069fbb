/*
 * Stand-in for the union ad SDK's native ad (com.norvabex.unionsdk, not served anywhere): it
 * keeps the apk download progress that the SDK would report, reports the show and the clicks of
 * the view the ad is registered on, and has the event listener interface that this project's
 * code implements.
 */
package com.norvabex.unionsdk;

import android.view.View;

public class QiNativeAd {
    public int apkDownloadProgress;

    public int getApkDownloadProgress() {
        return apkDownloadProgress;
    }

    /** The show is reported once the view is attached to a window; each tap is a click. */
    public void registerViewForInteraction(View view, AdEventListener listener) {
        view.post(() -> listener.onAdShow(this));
        view.setOnClickListener(v -> listener.onAdClicked(v, this));
    }

    public interface AdEventListener {
        void onAdButtonClick(View view, QiNativeAd ad);

        void onAdClicked(View view, QiNativeAd ad);

        void onAdShow(QiNativeAd ad);

        void onAdStatusChanged(int status, QiNativeAd ad);

        void onAdVideoStatusChanged(int status, long current, long duration, String message, QiNativeAd ad);
    }
}
