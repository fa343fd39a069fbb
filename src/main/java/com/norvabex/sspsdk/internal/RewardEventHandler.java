/*
 * Only keeps the AdHost passed to its constructor.
 */
package com.norvabex.sspsdk.internal;

public final class RewardEventHandler {
    public final AdHost controller;

    public RewardEventHandler(AdHost controller) {
        this.controller = controller;
    }
}
