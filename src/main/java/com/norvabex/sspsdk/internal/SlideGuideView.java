/*
 * The slide guide (layout qy_layout_splash_slide): an icon, a title and a subtitle.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.widget.ImageView;

public final class SlideGuideView extends SplashActionView2 {
    public ImageView iconView;

    public SlideGuideView(Context context) {
        super(context);
    }
}
