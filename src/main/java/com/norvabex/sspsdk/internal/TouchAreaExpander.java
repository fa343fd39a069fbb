/*
 * Enlarges the tap areas of the container's side and upper child views. It installs one
 * MultiTouchDelegate holding a TouchDelegate for each child whose mode is 0. Hit rects are read
 * when this runs, so the bounds come from the children's layout at that moment.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class TouchAreaExpander implements Runnable {
    public final AdContainerView view;
    public final SplashConfig config;

    public TouchAreaExpander(AdContainerView view, SplashConfig config) {
        this.view = view;
        this.config = config;
    }

    @Override
    public void run() {
        AdContainerView view = this.view;
        SplashConfig config = this.config;
        // When both modes are nonzero, the method returns before any delegate is built and the
        // container's existing delegate is kept.
        if (config.upperTouchMode != 0 && config.sideTouchMode != 0) {
            return;
        }
        // 扩大子视图的点击区域
        MultiTouchDelegate touchDelegate = new MultiTouchDelegate(view);
        if (config.sideTouchMode == 0) {
            View sideView = view.sideView;
            int padding = DensityUtil.dpToPx(view.getContext(), 6.0F);
            Rect rect = new Rect();
            sideView.getHitRect(rect);
            // The side view grows by 6 dp on the left and by 100 px up, right and down. For
            // example, at 3x density (6 dp = 18 px), a hit rect (200,50,260,110) becomes
            // (182,-50,360,210).
            rect.left -= padding;
            rect.top -= 100;
            rect.right += 100;
            rect.bottom += 100;
            TouchDelegate delegate = new TouchDelegate(rect, view.sideView);
            touchDelegate.delegates.add(delegate);
        }
        if (config.upperTouchMode == 0) {
            View upperView = view.upperView;
            int padding = DensityUtil.dpToPx(view.getContext(), 6.0F);
            Rect rect = new Rect();
            upperView.getHitRect(rect);
            // The upper view grows by 100 px to the left, up and to the right, but only by 6 dp
            // downward.
            rect.left -= 100;
            rect.top -= 100;
            rect.right += 100;
            rect.bottom += padding;
            TouchDelegate delegate = new TouchDelegate(rect, view.upperView);
            touchDelegate.delegates.add(delegate);
        }
        view.setTouchDelegate(touchDelegate);
    }
}
