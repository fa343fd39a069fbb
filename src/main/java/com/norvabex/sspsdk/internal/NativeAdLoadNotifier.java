/*
 * Runnable that delivers a loaded ad list to the task's native ad listener, so the delivery can be
 * posted to another thread. Any Throwable from the listener is swallowed.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;

public final class NativeAdLoadNotifier implements Runnable {
   public final NativeAdLoadTask owner;

   public final ArrayList ads;

   public NativeAdLoadNotifier(NativeAdLoadTask owner, ArrayList ads) {
      this.owner = owner;
      this.ads = ads;
   }

   @Override
   public final void run() {
      try {
         this.owner.nativeAdListener.onNativeAdLoad(this.ads);
      } catch (Throwable err) {
      }
   }
}
