/*
 * The shake guide of a splash screen.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

public class SplashActionView extends SplashActionView2 {
    public GuideView guideView;

    public SplashActionView(Context context) {
        super(context);
    }

    @Override
    public void initViews(int style) {
        // The guide is added before super builds the title and subtitle, so in this vertical
        // layout it sits above them.
        guideView = new GuideView(getContext());
        addView(guideView);
        super.initViews(style);
    }
}
