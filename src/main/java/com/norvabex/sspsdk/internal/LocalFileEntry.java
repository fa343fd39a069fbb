/*
 * Plain holder for a local file: its name, version number, md5 string and File.
 */
package com.norvabex.sspsdk.internal;

import java.io.File;

public final class LocalFileEntry {
   public String name;
   public int version;
   public String md5;
   public File file;
}
