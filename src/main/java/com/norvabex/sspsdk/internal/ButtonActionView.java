/*
 * The arrow above a splash screen's button.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

public final class ButtonActionView extends SplashActionView {
    public ButtonActionView(Context context) {
        super(context);
    }
}
