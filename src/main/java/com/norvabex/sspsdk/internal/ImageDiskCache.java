/*
 * A size-bounded file cache: one file per key, written through an editor into a temporary file
 * and committed by renaming; the least recently used files go first when it is over its size.
 * Every commit and removal is noted in its journal.
 */
package com.norvabex.sspsdk.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * All file operations lock on the cache instance, and completeEdit locks on the same object, so
 * commits, reads and trims never overlap.
 */
public final class ImageDiskCache {
    public final File directory;
    public final long maxSize;
    public Writer writer;

    public ImageDiskCache(File directory, long maxSize) throws IOException {
        this.directory = directory;
        this.maxSize = maxSize;
        ensureOpen();
    }

    public synchronized void ensureOpen() throws IOException {
        if (writer == null) {
            directory.mkdirs();
            // The journal is opened for appending and is never truncated in this code.
            writer = new FileWriter(new File(directory, "journal"), true);
        }
    }

    public File fileFor(String key) {
        // The key is digested so that any key becomes a file name; different keys that digest
        // alike would share a file.
        return new File(directory, AdUtils.digest(key));
    }

    public synchronized DiskSnapshot getSnapshot(String key) throws IOException {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        // Touching the time on each read makes trim treat a read as a use; the caller owns the
        // returned stream and must close it.
        file.setLastModified(System.currentTimeMillis());
        return new DiskSnapshot(new InputStream[]{new FileInputStream(file)});
    }

    public synchronized CacheEntryEditor openEditor(String key) {
        // Every editor for the same key writes the same temp file, so concurrent edits of one key
        // overwrite each other's data.
        return new CacheEntryEditor(this, key, new File(directory, AdUtils.digest(key) + ".tmp"));
    }

    public static void completeEdit(ImageDiskCache cache, CacheEntryEditor editor, boolean success) throws IOException {
        synchronized (cache) {
            File target = cache.fileFor(editor.entry.key);
            // Data reaches the real name only by rename, so readers never see half-written files;
            // a failed edit or rename deletes the temp file and leaves any old entry.
            if (success && editor.tempFile.renameTo(target)) {
                cache.writer.write("CLEAN " + target.getName() + "\n");
                cache.writer.flush();
            } else {
                editor.tempFile.delete();
            }
        }
    }

    public synchronized void removeEntry(String key) throws IOException {
        File file = fileFor(key);
        if (file.delete()) {
            // Nothing is journaled when the file was not there to delete.
            writer.write("REMOVE " + file.getName() + "\n");
            writer.flush();
        }
    }

    /** Deletes the least recently used files until the cache fits its size. */
    public synchronized void trim() throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            // The total includes the journal and temp files, which are never deleted, so the cache
            // can stay above maxSize.
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Sorted oldest first: with maxSize 100 and files of 30 (oldest), 50 and 40, the total of
        // 120 drops to 90 after the first deletion, and trimming stops.
        for (File file : files) {
            if (size <= maxSize) {
                break;
            }
            if (!file.getName().equals("journal") && !file.getName().endsWith(".tmp")) {
                size -= file.length();
                file.delete();
                writer.write("REMOVE " + file.getName() + "\n");
                writer.flush();
            }
        }
    }
}
