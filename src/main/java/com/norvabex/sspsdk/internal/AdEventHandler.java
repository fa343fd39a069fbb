/*
 * Adapts native ad events from the union SDK to a UnionNativeAdHandler. Clicks and button clicks
 * both become CLICK events, and impressions call handleShow. Download status changes update the
 * download button's state and progress. Video status changes are ignored.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.unionsdk.QiNativeAd;

public final class AdEventHandler implements QiNativeAd.AdEventListener {
   public final UnionNativeAdHandler listener;

   public AdEventHandler(UnionNativeAdHandler listener) {
      this.listener = listener;
   }

   /**
    * Button clicks go through the same path as ordinary clicks, so both are reported as CLICK with
    * no view attached.
    */
   public final void onAdButtonClick(View view, QiNativeAd ad) {
      this.onAdClicked(view, ad);
   }

   public final void onAdClicked(final View view, final QiNativeAd ad) {
      AdEventData data = new AdEventData();
      data.eventType = EventType.CLICK;
      ClickBean clickBean = new ClickBean(data);
      this.listener.handleClick(clickBean);
   }

   public final void onAdShow(final QiNativeAd ad) {
      this.listener.handleShow();
   }

   public final void onAdStatusChanged(final int statusCode, final QiNativeAd ad) {
      // The handler is read as a FullScreenAdClickHandler to reach its downloadButton. If no
      // button is set, status changes are dropped.
      FullScreenAdClickHandler handler = this.listener;
      int progress = ad.getApkDownloadProgress();
      DownloadButtonView buttonView = handler.downloadButton;
      if (buttonView != null) {
         // Known download states pass through, anything else becomes idle
         int status;
         if (statusCode != 1) {
            status = 2;
            if (statusCode != 2) {
               status = 5;
               if (statusCode != 5) {
                  status = 6;
                  if (statusCode != 6) {
                     status = 7;
                     if (statusCode != 7) {
                        status = 0;
                     }
                  }
               }
            }
         } else {
            status = 1;
         }

         // Only the active state pushes progress to the button. For example, statusCode 1 with 40%
         // download progress sets state 1 and progress 40, while statusCode 3 maps to 0 and the
         // button shows idle without a progress update.
         buttonView.setState(status);
         if (status == 1) {
            handler.downloadButton.setProgress(progress);
         }
      }

   }

   public final void onAdVideoStatusChanged(int status, long current, long duration, String message, QiNativeAd ad) {
   }
}
