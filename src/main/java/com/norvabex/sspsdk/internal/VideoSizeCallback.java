/*
 * Receives a video's new width and height.
 */
package com.norvabex.sspsdk.internal;

public interface VideoSizeCallback {
    void onVideoSizeChanged(int width, int height);
}
