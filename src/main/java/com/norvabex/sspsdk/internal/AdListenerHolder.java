/*
 * Keeps an ad view event listener in a field that can be replaced.
 */
package com.norvabex.sspsdk.internal;

public final class AdListenerHolder {
    public AdViewEventListener listener;

    public AdListenerHolder(AdViewEventListener listener) {
        this.listener = listener;
    }
}
