/*
 * Base of the splash screen's action views: a title and a subtitle under a guide.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SplashActionView2 extends LinearLayout {
    public TextView titleView;
    public TextView subTitleView;
    public SplashAdView splashView;

    public SplashActionView2(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /** Builds the title and subtitle; style 0 is white text. */
    public void initViews(int style) {
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        subTitleView = new TextView(getContext());
        subTitleView.setTextColor(0xE6FFFFFF);
        subTitleView.setGravity(Gravity.CENTER);
        addView(subTitleView);
    }

    public void setSubTitle(String text) {
        if (subTitleView != null) {
            subTitleView.setText(text);
        }
    }
}
