/*
 * Receives the bitmap once a logo image has loaded.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onLogoLoaded(Bitmap bitmap);
}
