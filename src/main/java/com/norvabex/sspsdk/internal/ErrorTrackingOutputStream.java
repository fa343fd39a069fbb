/*
 * Wraps a cache entry's file stream so that I/O failures never reach the caller. Each write, flush
 * and close catches IOException and sets the editor's hasErrors flag instead, so a failure is
 * visible only through that flag.
 */
package com.norvabex.sspsdk.internal;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public final class ErrorTrackingOutputStream extends FilterOutputStream {
    public final CacheEntryEditor owner;

    public ErrorTrackingOutputStream(CacheEntryEditor cacheEntryEditor, FileOutputStream fileOutputStream) {
        super(fileOutputStream);
        this.owner = cacheEntryEditor;
    }

    @Override
    public final void close() {
        try {
            this.out.close();
        } catch (IOException e) {
            this.owner.hasErrors = true;
        }
    }

    @Override
    public final void flush() {
        try {
            this.out.flush();
        } catch (IOException e) {
            this.owner.hasErrors = true;
        }
    }

    @Override
    public final void write(int b) {
        try {
            this.out.write(b);
        } catch (IOException e) {
            this.owner.hasErrors = true;
        }
    }

    /**
     * The array write is passed to the file stream in one call, instead of FilterOutputStream's
     * default of writing one byte at a time.
     */
    @Override
    public final void write(byte[] buffer, int offset, int length) {
        try {
            this.out.write(buffer, offset, length);
        } catch (IOException e) {
            this.owner.hasErrors = true;
        }
    }
}
