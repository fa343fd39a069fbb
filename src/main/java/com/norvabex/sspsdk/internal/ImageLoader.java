/*
 * Moves ad images between the network and a disk LRU cache and decodes them for display.
 * downloadToDisk streams a URL into a cache entry under a given key. loadFromDiskClassified later
 * reads that entry back and sniffs its header: still images come back as a decoded Bitmap that is
 * also put in the bitmap cache, while GIF and other animated images come back as raw bytes. Both
 * cap an image at 12 MB, and both give up quietly when the disk cache is missing or I/O fails.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public final class ImageLoader {
    /**
     * Supplies both the disk LRU cache and the bitmap cache. When its lruCache is null, neither
     * static method does anything.
     */
    public final CacheHolder diskCache;
    public final HashMap inMemoryCache;
    public final Object lock = new Object();
    public static volatile ImageLoader instance;

    public ImageLoader(Context context) {
        new HashMap<>();
        new HashMap<>();
        this.inMemoryCache = new HashMap<>();
        this.diskCache = CacheHolder.get(context);
    }

    /**
     * Close errors are ignored so cleanup in finally blocks never replaces the result.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns null on a cache miss, an empty entry, an undecodable bitmap, an animated image over
     * 12 MB, or any thrown error. The caller cannot tell these cases apart.
     */
    public static CachedImage loadFromDiskClassified(ImageLoader imageLoader, String cacheKey, String url) {
        ImageDiskCache lruCache = imageLoader.diskCache.lruCache;
        if (lruCache == null) {
            return null;
        }
        DiskSnapshot snapshot = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedStream = null;
        try {
            snapshot = lruCache.getSnapshot(cacheKey);
            if (snapshot == null) {
                return null;
            }
            inputStream = snapshot.streams[0];
            if (inputStream instanceof BufferedInputStream) {
                bufferedStream = (BufferedInputStream) inputStream;
            } else {
                bufferedStream = new BufferedInputStream(inputStream);
            }
            byte[] header = new byte[512];
            // The first 512 bytes are sniffed, then reset rewinds so the decoder or copy loop sees
            // the file from its start. The read never passes the mark limit, so reset stays valid.
            bufferedStream.mark(512);
            int read = bufferedStream.read(header);
            if (read <= 0) {
                return null;
            }
            bufferedStream.reset();
            boolean gif = ImageSniffer.isGif(header, read);
            boolean animated = ImageSniffer.isAnimated(header, read);
            checkImageHeader(header, read);
            // Still images are decoded and stored in the bitmap cache under the same key before
            // returning.
            if (!gif && !animated) {
                Bitmap bitmap = BitmapDecoder.decode(null, bufferedStream, 0, 0);
                if (bitmap == null) {
                    return null;
                }
                imageLoader.diskCache.bitmapCache.put(cacheKey, bitmap);
                return new CachedImage(bitmap, null);
            }
            // animated images are kept as raw bytes, up to 12 MB
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.min(32768, 12582912));
            byte[] buffer = new byte[8192];
            int total = 0;
            byte[] bytes;
            while (true) {
                int count = bufferedStream.read(buffer);
                if (count == -1) {
                    byteArrayOutputStream.flush();
                    bytes = byteArrayOutputStream.toByteArray();
                    break;
                }
                total += count;
                // The limit is checked before writing, so an image one byte over 12582912 is
                // dropped entirely rather than truncated.
                if (total > 12582912) {
                    bytes = null;
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, count);
            }
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            return new CachedImage(null, bytes);
        } catch (Throwable th) {
            Logger.error("ssp_ImageView2", "loadFromDiskClassified failed: " + url, th);
            return null;
        } finally {
            closeSilently(bufferedStream);
            closeSilently(inputStream);
            if (snapshot != null) {
                try {
                    snapshot.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Download to disk.
     */
    public static DownloadResult downloadToDisk(ImageLoader imageLoader, String url, String cacheKey) {
        // Returns null without a disk cache. Otherwise the DownloadResult is true only when the
        // whole body was copied and the edit completed.
        ImageDiskCache lruCache = imageLoader.diskCache.lruCache;
        if (lruCache == null) {
            return null;
        }
        // Makes up to two attempts, passing a timeout of 5000 ms and then 10000 ms to HttpClient2.
        // A missing connection, a non-2xx status, or an entry that cannot be opened for editing
        // moves on to the next attempt.
        for (int attempt = 1; attempt <= 2; attempt++) {
            int timeout = attempt * 5000;
            CacheEntryEditor editor = null;
            HttpURLConnection httpURLConnection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            DownloadResult downloadResult;
            try {
                httpURLConnection = HttpClient2.openConnection(timeout, url, null);
                if (httpURLConnection != null && httpURLConnection.getResponseCode() >= 200 && httpURLConnection.getResponseCode() < 300) {
                    editor = lruCache.openEditor(cacheKey);
                }
                if (editor == null) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    continue;
                }
                outputStream = editor.newOutputStream();
                inputStream = httpURLConnection.getInputStream();
                byte[] buffer = new byte[8192];
                int total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        outputStream.flush();
                        boolean stored = !editor.hasErrors;
                        // An edit whose stream recorded errors is aborted and its entry removed,
                        // so a partial file is never left under the key.
                        if (editor.hasErrors) {
                            ImageDiskCache.completeEdit(editor.cache, editor, false);
                            editor.cache.removeEntry(editor.entry.key);
                        } else {
                            ImageDiskCache.completeEdit(editor.cache, editor, true);
                        }
                        // Trimming the cache and flushing its journal happen under the cache's own
                        // lock.
                        synchronized (lruCache) {
                            lruCache.ensureOpen();
                            lruCache.trim();
                            lruCache.writer.flush();
                        }
                        downloadResult = new DownloadResult(stored);
                        break;
                    }
                    total += read;
                    // An oversized body aborts the edit and returns false at once, with no second
                    // attempt.
                    if (total > 12582912) {
                        ImageDiskCache.completeEdit(editor.cache, editor, false);
                        downloadResult = new DownloadResult(false);
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            } catch (Throwable th) {
                if (editor != null) {
                    try {
                        ImageDiskCache.completeEdit(editor.cache, editor, false);
                    } catch (Throwable ignored) {
                    }
                }
                try {
                    Logger.error("ssp_ImageView2", "downloadToDisk failed: " + url, th);
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    closeSilently(outputStream);
                    closeSilently(inputStream);
                }
                continue;
            }
            // This line is reached only after the copy loop ends, so the connection is non-null
            // here.
            httpURLConnection.disconnect();
            closeSilently(outputStream);
            closeSilently(inputStream);
            return downloadResult;
        }
        // Both attempts failed.
        return new DownloadResult(false);
    }

    public static void checkImageHeader(byte[] bytes, int length) {
        if (length <= 0 || ImageSniffer.isGif(bytes, length)) {
            return;
        }
        if (length >= 12 && (bytes[0] & 255) == 82 && (bytes[1] & 255) == 73 && (bytes[2] & 255) == 70 && (bytes[3] & 255) == 70 && (bytes[8] & 255) == 87 && (bytes[9] & 255) == 69 && (bytes[10] & 255) == 66 && (bytes[11] & 255) == 80) {
            return;
        }
        if (length >= 8 && (bytes[0] & 255) == 137 && (bytes[1] & 255) == 80 && (bytes[2] & 255) == 78 && (bytes[3] & 255) == 71) {
            return;
        }
        if (length >= 2 && (bytes[0] & 255) == 255) {
            byte second = bytes[1];
        }
    }
}
