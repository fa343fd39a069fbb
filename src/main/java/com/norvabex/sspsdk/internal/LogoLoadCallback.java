/*
 * Receives a loaded logo bitmap and posts a LogoSetTask on the logo view, so the view is updated
 * on its own thread; a failure to post is logged.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Bitmap;

/**
 * Sets a loaded logo bitmap on the AdLogoView.
 */
public final class LogoLoadCallback implements ImageCallback {

    public final AdLogoView logoView;

    public LogoLoadCallback(AdLogoView adLogoView) {
        logoView = adLogoView;
    }

    @Override
    public final void onLogoLoaded(Bitmap bitmap) {
        // the bitmap is set through the view's message queue
        try {
            logoView.post(new LogoSetTask(this, bitmap));
        } catch (Exception e) {
            Logger.error("ssp_sdk", "set ad logo error", e);
        }
    }
}
