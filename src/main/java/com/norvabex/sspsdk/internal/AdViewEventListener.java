package com.norvabex.sspsdk.internal;

public interface AdViewEventListener {
    void onClick(ClickBean clickBean);

    /** 1: the ad view rendered. */
    void onViewEvent(int event);
}
