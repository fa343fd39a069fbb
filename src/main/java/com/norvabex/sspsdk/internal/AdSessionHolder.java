/*
 * Wraps one rewarded-video session in a field fixed at construction.
 */
package com.norvabex.sspsdk.internal;

public final class AdSessionHolder {
    public final AdSession2 session;

    public AdSessionHolder(AdSession2 session) {
        this.session = session;
    }
}
