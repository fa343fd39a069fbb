/*
 * Hears the extra displays of a rewarded video: one showing, one clicked.
 */
package com.norvabex.sspsdk.internal;

public final class AdListener {
    public final AdHost host;

    public AdListener(AdHost host) {
        this.host = host;
    }

    public void onShown(AdDisplay display) {
        host.applyControllerState(display);
    }

    public void onClick(ClickBean clickBean) {
        host.handleAdClick(clickBean);
    }
}
