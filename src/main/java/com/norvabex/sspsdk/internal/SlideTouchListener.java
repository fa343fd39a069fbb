/*
 * On a reward screen with the slide guide: an upward slide is a click on the card (graphic),
 * a tap is a plain click.
 */
package com.norvabex.sspsdk.internal;

import android.view.MotionEvent;
import android.view.View;

public final class SlideTouchListener implements View.OnTouchListener {
    public final AdHost host;
    public float downY;

    public SlideTouchListener(AdHost host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (downY - event.getY() > DensityUtil.dpToPx(v.getContext(), 50)) {
                AdEventData data = new AdEventData();
                data.view = v;
                data.eventType = EventType.GRAPHIC;
                data.viewName = "slide";
                host.handleAdClick(new ClickBean(data));
            } else {
                host.onClick(v);
            }
        }
        return true;
    }
}
