/*
 * Holds the ad of one session; the field starts null.
 */
package com.norvabex.sspsdk.internal;

public final class AdSession {
    public AdData ad;
}
