/*
 * Sets a drawable resource on an image view; a null view is ignored.
 */
package com.norvabex.sspsdk.internal;

import android.widget.ImageView;

public abstract class ImageLoader2 {
    public static void load(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }
}
