/*
 * Writes one entry of the disk cache into its temporary file; a write error only sets hasErrors.
 */
package com.norvabex.sspsdk.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class CacheEntryEditor {
    public final ImageDiskCache cache;
    public final Entry entry;
    public final File tempFile;
    public boolean hasErrors;

    public CacheEntryEditor(ImageDiskCache cache, String key, File tempFile) {
        this.cache = cache;
        this.entry = new Entry(key);
        this.tempFile = tempFile;
    }

    public OutputStream newOutputStream() throws FileNotFoundException {
        return new ErrorTrackingOutputStream(this, new FileOutputStream(tempFile));
    }

    public static final class Entry {
        public final String key;

        public Entry(String key) {
            this.key = key;
        }
    }
}
