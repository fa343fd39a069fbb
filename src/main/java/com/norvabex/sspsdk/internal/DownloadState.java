/*
 * A download's state (0 idle, 1 downloading, 2 paused, 5 downloaded, 6 failed, 7 installed) and
 * progress in percent.
 */
package com.norvabex.sspsdk.internal;

public final class DownloadState {
    public final int state;
    public final float progress;
    public long speed;
    public String packageName;
    public String filePath;

    public DownloadState(int state, float progress) {
        this.state = state;
        this.progress = progress;
    }
}
