/*
 * Receives the outcome of one native ad request among several that run in parallel. The completed
 * flag ensures that only the first of onError or onNativeAdLoad counts for this request.
 * pendingCount and the ads list are shared across requests, and whichever request finishes last
 * stops the timeout executor and hands the collected list to the callback. Every outcome is also
 * reported with the time elapsed since startTime.
 */
package com.norvabex.sspsdk.internal;

import android.os.SystemClock;

import com.norvabex.unionsdk.QiClient;
import com.norvabex.unionsdk.QiNativeAd;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdLoadListener implements QiClient.NativeAdListener {
   public final AdData adRequest;
   public final AtomicBoolean completed;
   public final List ads;
   public final AtomicInteger pendingCount;
   public final ScheduledExecutorService timeoutExecutor;
   public final com.norvabex.sspsdk.ssp.taskpage.AdListCallback callback;
   public final long startTime;

   public AdLoadListener(AdData adRequest, AtomicBoolean completed, List ads, AtomicInteger pendingCount, ScheduledExecutorService timeoutExecutor, com.norvabex.sspsdk.ssp.taskpage.AdListCallback callback, long startTime) {
      this.adRequest = adRequest;
      this.completed = completed;
      this.ads = ads;
      this.pendingCount = pendingCount;
      this.timeoutExecutor = timeoutExecutor;
      this.callback = callback;
      this.startTime = startTime;
   }

   /**
    * A null errorCode means success, and the report then carries an empty log and code 0. The
    * delivery check runs before the load report, so the callback can receive the list before this
    * request's result is reported.
    */
   public final void reportResult(final Integer errorCode, final String returnLog) {
      // The last pending request delivers the collected ads
      if (this.pendingCount.decrementAndGet() == 0) {
         // Stops any task still scheduled on the timeout executor, now that every request has
         // answered.
         this.timeoutExecutor.shutdownNow();
         this.callback.onAdsLoaded(this.ads);
      }

      if (errorCode == null) {
         EventReporter.getInstance().reportLoadResult(this.adRequest, SystemClock.elapsedRealtime() - this.startTime, "", 0, true);
      } else {
         EventReporter.getInstance().reportLoadResult(this.adRequest, SystemClock.elapsedRealtime() - this.startTime, returnLog, errorCode, false);
      }
   }

   public final void onError(final int errorCode, final String returnLog) {
      if (this.completed.compareAndSet(false, true)) {
         this.reportResult(errorCode, returnLog);
      }
   }

   public final void onNativeAdLoad(final List ads) {
      if (this.completed.compareAndSet(false, true)) {
         final QiNativeAd ad = (QiNativeAd) ads.get(0);
         // Exactly one entry is added per request, the list's first ad, however many ads the
         // loaded list holds.
         this.ads.add(new UnionNativeAd(this.adRequest, ad));

         this.reportResult(null, "");
      }
   }
}
