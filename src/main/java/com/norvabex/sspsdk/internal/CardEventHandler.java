/*
 * Passes a touch on the reward card to its AdHost.
 */
package com.norvabex.sspsdk.internal;

public final class CardEventHandler {
    public final AdHost host;

    public CardEventHandler(AdHost host) {
        this.host = host;
    }

    public void onEvent(ClickBean clickBean) {
        host.handleAdClick(clickBean);
    }
}
