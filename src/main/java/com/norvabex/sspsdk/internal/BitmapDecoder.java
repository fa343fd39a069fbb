/*
 * Decodes images from streams, measuring the bounds first when a target size is given so that the
 * full decode can be subsampled.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public abstract class BitmapDecoder {
    /** Decodes the stream; with a target size it is scaled down by powers of two to about that size. */
    public static Bitmap decode(BitmapFactory.Options options, InputStream in, int width, int height) {
        BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
        // Without mark support or a positive target size, the stream is decoded once at full size.
        if (width > 0 && height > 0 && in.markSupported()) {
            in.mark(Integer.MAX_VALUE);
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);
            try {
                in.reset();
            } catch (Exception e) {
                return null;
            }
            int sample = 1;
            // Doubles the sample while one more halving still meets the target: 1000x800 aimed at
            // 200x200 gives 4, which decodes to 250x200.
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeStream(in, null, opts);
    }
}
