/*
 * Holds the details of one ad click, copied from an AdEventData: the action, mode, position
 * labels, touch coordinates and the clicked view. ClickActionHandler later reads it, and clickMode
 * decides there between landing page, confirmation popup and direct download.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

public final class ClickBean {
    public String apkName;
    public EventType clickAction;
    public int clickMode;
    /**
     * Starts at 0, the state that setClickState treats as leaving clickMode untouched.
     */
    public int clickState = 0;
    public String clickPosition;
    public String position;
    public String clickValue;
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    public View view;
    public AdRequest downloadInfo;
    public final long timestamp;

    public ClickBean(AdEventData clickData) {
        this.clickAction = clickData.eventType;
        this.position = clickData.tag;
        this.clickPosition = clickData.coordinates;
        this.clickValue = clickData.viewName;
        this.clickMode = clickData.index;
        this.downX = clickData.downX;
        this.downY = clickData.downY;
        this.upX = clickData.upX;
        this.upY = clickData.upY;
        this.view = clickData.view;
        this.timestamp = clickData.duration;
    }

    /**
     * -999 marks a coordinate as unknown, so only the other values overwrite the stored ones. For
     * example, updateCoordinates(10, 20, -999, -999) keeps the original up point.
     */
    public final void updateCoordinates(float downX, float downY, float upX, float upY) {
        if (downX != -999.0f) {
            this.downX = downX;
        }
        if (downY != -999.0f) {
            this.downY = downY;
        }
        if (upX != -999.0f) {
            this.upX = upX;
        }
        if (upY != -999.0f) {
            this.upY = upY;
        }
    }

    @Override
    public final String toString() {
        // Compact log form in which the down and up points are written as x_y;x_y under CPP.
        StringBuilder sb = new StringBuilder();
        sb.append("ClickBean{CA=");
        sb.append(this.clickAction);
        sb.append(", CP='");
        sb.append(this.clickPosition);
        sb.append("', CVL='");
        sb.append(this.clickValue);
        sb.append("', CPP='");
        sb.append(this.downX);
        sb.append("_");
        sb.append(this.downY);
        sb.append(";");
        sb.append(this.upX);
        sb.append("_");
        sb.append(this.upY);
        sb.append("', CDS='");
        sb.append(this.clickState);
        sb.append("'}");
        return sb.toString();
    }

    /**
     * Set state.
     */
    public final void setClickState(int clickState) {
        // State 5 forces clickMode 1, which makes ClickActionHandler skip the landing page and
        // popup before a download. Any other nonzero state gives 2, and 0 keeps the mode set at
        // construction.
        this.clickState = clickState;
        if (clickState == 5) {
            this.clickMode = 1;
        } else if (clickState != 0) {
            this.clickMode = 2;
        }
    }
}
