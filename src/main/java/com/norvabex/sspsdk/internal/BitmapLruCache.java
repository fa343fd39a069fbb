/*
 * LRU cache of bitmaps keyed by string. Its size limit is measured in bytes, because each entry
 * counts its bitmap's byte count and a null bitmap counts as zero.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
   public BitmapLruCache(final int maxSize) {
      super(maxSize);
   }

   @Override
   public final int sizeOf(final String key, final Bitmap value) {
      return value == null ? 0 : value.getByteCount();
   }
}
