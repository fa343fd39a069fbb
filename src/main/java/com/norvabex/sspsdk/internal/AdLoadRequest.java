/*
 * One ad load of a slot and who waits for it.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

import com.norvabex.sspsdk.QyAdSlot;

/**
 * Bundles the waiting listener with the slot and the Context used for the load; all three are
 * fixed at construction.
 */
public final class AdLoadRequest {
    public final Listener listener;
    public final QyAdSlot slot;
    public final Context context;

    public AdLoadRequest(Listener listener, QyAdSlot slot, Context context) {
        this.listener = listener;
        this.slot = slot;
        this.context = context;
    }

    /**
     * Receives the load's outcome: onAdLoaded with the slot and its ad, onError with a code and
     * message, and submit for an AdRequestTask.
     */
    public interface Listener {
        void onAdLoaded(QyAdSlot slot, AdData adData);

        void submit(AdRequestTask task);

        void onError(int code, String message);
    }
}
