/*
 * Joins an AdView to its player: tells the view when playback has really started.
 */
package com.norvabex.sspsdk.internal;

public final class PlayerController {
    public final AdView videoView;

    public PlayerController(AdView videoView) {
        this.videoView = videoView;
    }

    public void onPlayStarted() {
        videoView.state = 3;
        videoView.setLoadingVisibility(8);
        if (videoView.coverView != null) {
            videoView.coverView.setVisibility(8);
        }
        videoView.onStateChanged();
    }
}
