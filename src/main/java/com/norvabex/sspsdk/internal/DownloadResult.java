/*
 * Holds only whether a download succeeded, fixed at construction.
 */
package com.norvabex.sspsdk.internal;

public final class DownloadResult {
    public final boolean success;

    public DownloadResult(boolean success) {
        this.success = success;
    }
}
