/*
 * Inputs of one AdRequest2; adCount defaults to a single ad, and a null preloadSlots adds no
 * preload parameters.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.QyAdSlot;

public final class AdRequestParams {
    public AdResultListener listener;
    public QyAdSlot slot;
    public String requestMode;
    public int strategy;
    public String payload;
    public int adCount = 1;
    public int[] preloadSlots;
}
