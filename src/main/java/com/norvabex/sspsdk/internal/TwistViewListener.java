/*
 * On a twist action, wraps the twist view and its view info in a ClickInfo tagged EventType.TWIST
 * and hands it to the holder's controller listener. The gesture thus goes through the same onEvent
 * path as other interaction events, and a new ClickInfo is built for every action.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.component.interaction.QyTwistView;

public final class TwistViewListener implements ActionCallback {
    public final AdViewHolder holder;
    public final QyTwistView twistView;

    public TwistViewListener(AdViewHolder holder, QyTwistView twistView) {
        this.holder = holder;
        this.twistView = twistView;
    }

    @Override
    public final void onAction() {
        AdViewHolder holder = this.holder;
        EventType eventType = EventType.TWIST;
        QyTwistView twistView = this.twistView;
        AdEventData infoBuilder = new AdEventData();
        infoBuilder.eventType = eventType;
        infoBuilder.view = twistView;
        infoBuilder.viewInfo = AdUtils.getViewInfo(twistView);
        ClickBean clickInfo = new ClickBean(infoBuilder);
        holder.controller.listener.onEvent(clickInfo);
    }
}
