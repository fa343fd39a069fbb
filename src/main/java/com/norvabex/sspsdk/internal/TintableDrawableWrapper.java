/*
 * Passes every drawing call through to the wrapped drawable, adding no behaviour of its own.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public final class TintableDrawableWrapper extends DrawableWrapper {
    public TintableDrawableWrapper(Drawable drawable) {
        super(drawable);
    }
}
