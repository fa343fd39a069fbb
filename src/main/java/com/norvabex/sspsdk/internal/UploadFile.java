/*
 * Pairs a File with a name string; both are fixed at construction.
 */
package com.norvabex.sspsdk.internal;

import java.io.File;

public final class UploadFile {
    public final File file;
    public final String name;

    public UploadFile(File file, String name) {
        this.file = file;
        this.name = name;
    }
}
