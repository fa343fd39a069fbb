/*
 * Holds the input streams of one disk cache read and closes each of them through
 * ImageLoader.closeSilently when the snapshot is closed.
 */
package com.norvabex.sspsdk.internal;

import java.io.Closeable;
import java.io.InputStream;

public final class DiskSnapshot implements Closeable {
    public final InputStream[] streams;

    public DiskSnapshot(InputStream[] streams) {
        this.streams = streams;
    }

    @Override
    public void close() {
        for (InputStream stream : streams) {
            ImageLoader.closeSilently(stream);
        }
    }
}
