/*
 * The image caches: decoded bitmaps in memory (8 MB), image files on disk (cache/ssp_images, 50 MB).
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

import java.io.File;

public final class CacheHolder {
    public static volatile CacheHolder instance;
    /**
     * Stays null when opening the disk cache throws; the error is only logged.
     */
    public final ImageDiskCache lruCache;
    public final BitmapLruCache bitmapCache = new BitmapLruCache(8 * 1024 * 1024);

    public CacheHolder(Context context) {
        ImageDiskCache cache = null;
        try {
            // 50L keeps the 50 MB limit in long arithmetic.
            cache = new ImageDiskCache(new File(context.getCacheDir(), "ssp_images"), 50L * 1024 * 1024);
        } catch (Exception e) {
            Logger.error("ssp_ImageView2", "open disk cache", e);
        }
        lruCache = cache;
    }

    /**
     * Double-checked lazy singleton: the volatile field makes the built holder visible to other
     * threads, and only the first caller's context picks the cache directory.
     */
    public static CacheHolder get(Context context) {
        if (instance == null) {
            synchronized (CacheHolder.class) {
                if (instance == null) {
                    instance = new CacheHolder(context);
                }
            }
        }
        return instance;
    }
}
