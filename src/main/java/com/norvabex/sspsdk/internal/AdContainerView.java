/*
 * The frame of a full-screen ad; its side and upper controls get enlarged touch areas.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdContainerView extends FrameLayout {
    public View sideView;
    public View upperView;

    public AdContainerView(Context context) {
        super(context);
    }
}
