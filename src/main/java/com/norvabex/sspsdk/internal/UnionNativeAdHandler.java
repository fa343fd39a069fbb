/*
 * The full-screen ad handler of a union-SDK native ad, whose clicks and shows come from the
 * union SDK's events.
 */
package com.norvabex.sspsdk.internal;

public final class UnionNativeAdHandler extends FullScreenAdClickHandler {
    public UnionNativeAdHandler(AdData adData) {
        super(adData);
    }

    public void handleClick(ClickBean clickBean) {
        clicked = true;
        reportClick(clickBean);
        ClickActionHandler.handleClickAction(AppContext.context, adData, clickBean);
    }

    public void handleShow() {
        onAdShowed();
    }
}
