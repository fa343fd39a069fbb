/*
 * Sets a loaded bitmap as the left compound drawable of the callback's logo view, sized to a
 * square as wide as the view's text size, so the logo sits inline with the label. The view is read
 * through the callback only when the task runs, and as it touches a view it belongs on the main
 * thread.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class LogoSetTask implements Runnable {
    public final LogoLoadCallback callback;
    public final Bitmap bitmap;

    public LogoSetTask(LogoLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        AdLogoView view = callback.logoView;
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        int size = (int) view.getTextSize();
        drawable.setBounds(0, 0, size, size);
        view.setCompoundDrawables(drawable, null, null, null);
    }
}
