package com.norvabex.sspsdk.internal;

import android.graphics.Bitmap;

public final class CachedImage {
    /** A still image. */
    public final Bitmap bitmap;
    /** The bytes of an animated image. */
    public final byte[] bytes;

    public CachedImage(Bitmap bitmap, byte[] bytes) {
        this.bitmap = bitmap;
        this.bytes = bytes;
    }
}
