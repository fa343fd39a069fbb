/*
 * Runnable that forwards one DownloadState to the app's IQyAppDownloadListener held by a
 * ClickHandler. It maps the numeric status to the matching listener callback and passes along the
 * progress or the ad's app name. It does nothing when no listener is set.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQyAppDownloadListener;

public final class DownloadStateNotifier implements Runnable {
   public final ClickHandler owner;
   public final DownloadState state;

   public DownloadStateNotifier(final ClickHandler owner, final DownloadState state) {
      this.owner = owner;
      this.state = state;
   }

   @Override
   public final void run() {
      try {
         final ClickHandler holder = this.owner;
         final IQyAppDownloadListener downloadListener = holder.downloadListener;
         if (downloadListener != null) {
            final DownloadState event = this.state;
            // Status 0 is idle, 1 is active and 2 is paused (both with progress), 5 is finished, 6
            // is failed and 7 is installed. Any other value, such as 3 or 4, calls nothing.
            final int eventType = event.state;
            if (eventType == 0) {
               downloadListener.onIdle();
            } else if (eventType == 1) {
               downloadListener.onDownloadActive(event.progress, holder.adInfo.appName);
            } else if (eventType == 2) {
               downloadListener.onDownloadPaused(event.progress, holder.adInfo.appName);
            } else if (eventType == 5) {
               downloadListener.onDownloadFinished(holder.adInfo.appName);
            } else if (eventType == 6) {
               downloadListener.onDownloadFailed(holder.adInfo.appName);
            } else if (eventType == 7) {
               downloadListener.onInstalled(holder.adInfo.appName);
            }
         }
      } catch (Exception exception) {
         // Exceptions thrown by the listener or by a missing adInfo are swallowed here and never
         // leave run.
      }
   }
}
