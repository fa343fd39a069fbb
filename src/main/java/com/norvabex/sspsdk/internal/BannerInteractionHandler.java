/*
 * Handles click and view events for a BannerAdImpl. Close and skip notify the app and destroy the
 * banner. Any other click records the click, reports stat 21 with the click parameters and runs
 * the click action unless it is disabled. The app is told about the click when the record call
 * returned nonzero. A render-success event goes to the listener, or is noted in
 * renderSuccessPending when no listener is set.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQyBanner;

import java.util.HashMap;

public final class BannerInteractionHandler implements AdViewEventListener {
   public final BannerAdImpl banner;

   public BannerInteractionHandler(BannerAdImpl banner) {
      this.banner = banner;
   }

   @Override
   public final void onClick(final ClickBean clickBean) {
      // A missing event type is treated as an ordinary CLICK.
      EventType eventType = clickBean.clickAction;
      EventType clickType;
      if (eventType == null) {
         clickType = EventType.CLICK;
      } else {
         clickType = eventType;
      }

      if (EventType.CLOSE != clickType && EventType.SKIP != clickType) {
         // Auto interactions pass 4 to recordClick and all other clicks pass 0. A nonzero result
         // is what later triggers onAdClick.
         final int clickResult = this.banner.adData.recordClick(EventType.INTERACT_AUTO == (eventType == null ? EventType.CLICK : eventType) ? 4 : 0);
         final BannerAdImpl banner = this.banner;
         final StatsReporter statsReporter = StatsReporter.getInstance();
         final AdData ad = banner.adData;
         final HashMap params = AdUtils.buildClickParams(clickBean, banner.extraParams);
         statsReporter.report(21, ad, params);

         if (!this.banner.adData.isClickActionDisabled()) {
            if (clickType != EventType.CLICK_BUTTON) {
               PageDisplayCallback onPageDisplayed = this.banner.pageDisplayCallback;
            }

            final BannerAdImpl target = this.banner;
            // When the click action returns 4, an extra stat 25 is reported.
            if (ClickActionHandler.handleClickAction(target.context, target.adData, clickBean) == 4) {
               final StatsReporter reporter = StatsReporter.getInstance();
               final AdData clickedAd = this.banner.adData;
               reporter.report(25, clickedAd, null);
            }
         }

         if (clickResult != 0) {
            final IQyBanner.IAdInteractionListener listener = this.banner.interactionListener;
            if (listener != null) {
               listener.onAdClick();
            }
         }

         return;
      }

      final IQyBanner.IAdInteractionListener closeListener = this.banner.interactionListener;
      if (closeListener != null) {
         closeListener.onAdClose();
      }
      // The banner is destroyed only after the close listener has been notified.
      this.banner.destroy();
   }

   @Override
   public final void onViewEvent(int pendingActionType) {
      // 1: the banner finished rendering
      if (pendingActionType == 1) {
         BannerAdImpl target = this.banner;
         IQyBanner.IAdInteractionListener listener = target.interactionListener;
         if (listener != null) {
            listener.onRenderSuccess();
         } else {
            // Records that rendering succeeded at a time when no listener was set.
            target.renderSuccessPending.set(true);
         }
      }
   }
}
