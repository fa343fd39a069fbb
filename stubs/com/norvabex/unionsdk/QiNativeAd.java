/*
 * Stand-in for the union ad SDK's native ad (com.norvabex.unionsdk, not served anywhere): it
 * keeps the apk download progress that the SDK would report, and the event listener interface
 * that this project's code implements.
 */
package com.norvabex.unionsdk;

import android.view.View;

public class QiNativeAd {
    public int apkDownloadProgress;

    public int getApkDownloadProgress() {
        return apkDownloadProgress;
    }

    public interface AdEventListener {
        void onAdButtonClick(View view, QiNativeAd ad);

        void onAdClicked(View view, QiNativeAd ad);

        void onAdShow(QiNativeAd ad);

        void onAdStatusChanged(int status, QiNativeAd ad);

        void onAdVideoStatusChanged(int status, long current, long duration, String message, QiNativeAd ad);
    }
}
