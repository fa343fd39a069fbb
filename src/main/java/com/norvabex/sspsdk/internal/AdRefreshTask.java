/*
 * Runnable that, when run, refreshes the AdView reached through the given AdHolder, reading
 * holder.adView at run time.
 */
package com.norvabex.sspsdk.internal;

public final class AdRefreshTask implements Runnable {

    public final AdHolder holder;

    public AdRefreshTask(AdHolder adHolder) {
        holder = adHolder;
    }

    @Override
    public final void run() {
        AdView adView = holder.adView;
        adView.refresh();
    }
}
