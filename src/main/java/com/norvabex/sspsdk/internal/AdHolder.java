/*
 * Holds the video view of an ad, which starts null.
 */
package com.norvabex.sspsdk.internal;

public final class AdHolder {
    public AdView adView;
}
