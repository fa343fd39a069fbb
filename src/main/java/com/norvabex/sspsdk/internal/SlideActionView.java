/*
 * The twist guide of a splash screen.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

public final class SlideActionView extends SplashActionView {
    public SlideActionView(Context context) {
        super(context);
    }
}
