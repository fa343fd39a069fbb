/*
 * A raw touch on an ad, before it becomes a ClickBean. Coordinates not known stay at -999.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

public final class AdEventData {
    public EventType eventType;
    public View view;
    public int index;
    public String tag;
    public String coordinates;
    public String viewName;
    public float downX = -999f;
    public float downY = -999f;
    public float upX = -999f;
    public float upY = -999f;
    public long duration;
    public String viewCoordinate;
    public String viewInfo;
    public float viewDownX = -999f;
    public float viewDownY = -999f;
    public float viewUpX = -999f;
    public float viewUpY = -999f;

    /** Sets the touch point as "x_y" and returns this. */
    public AdEventData setCoordinates(float x, float y) {
        coordinates = (int) x + "_" + (int) y;
        return this;
    }
}
