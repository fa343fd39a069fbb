/*
 * Holds the URL of the video to play; null until set.
 */
package com.norvabex.sspsdk.internal;

public final class VideoSource {
    public String url;
}
