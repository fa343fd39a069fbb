/*
 * Connects MediaPlayer callbacks for one VideoPlayer3 to its owning controller and video view.
 * Each callback reaches the view through session.owner.videoView, updates the view's numeric
 * state, shows or hides the cover and loading views, and then calls the optional PlaybackCallback.
 * onPrepared sets the player's playing flag for looping views, and onCompletion reads that flag to
 * restart, so looping needs both callbacks to fire in that order. Errors are reported to
 * StatsReporter at most once, guarded by the view's errorReportState.
 */
package com.norvabex.sspsdk.internal;

import android.media.MediaPlayer;
import android.view.View;

import java.util.HashMap;

public final class PlayerListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Player whose owner chain leads to the video view; every callback walks that chain again
     * instead of caching the view.
     */
    public final VideoPlayer3 session;

    public PlayerListener(VideoPlayer3 player) {
        this.session = player;
    }

    @Override // android.media.MediaPlayer.OnVideoSizeChangedListener
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        VideoPlayer3 player = this.session;
        int i = player.sourceId;
        VideoSizeCallback videoSizeChangedListener = player.owner.videoView.sizeListener;
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(width, height);
        }
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer player) {
        VideoPlayer3 videoPlayer = this.session;
        int i = videoPlayer.sourceId;
        // MediaPlayer only knows the duration once prepared, so it is read here from the view's
        // current player. State moves to 2 before the callback runs, so listeners see the prepared
        // state.
        videoPlayer.owner.videoView.duration = videoPlayer.owner.videoView.player.mediaPlayer.getDuration();
        videoPlayer.owner.videoView.state = 2;
        // A muted view gets both channels set to 0 on every preparation, so a new source never
        // starts audible.
        if (videoPlayer.owner.videoView.muted) {
            videoPlayer.owner.videoView.player.mediaPlayer.setVolume(0.0f, 0.0f);
        }
        PlaybackCallback playbackCallback = videoPlayer.owner.videoView.callback;
        if (playbackCallback != null) {
            playbackCallback.onPrepared();
        }
        // Looping is handled here, not by MediaPlayer: this flag makes onCompletion call start()
        // again.
        if (videoPlayer.owner.videoView.looping) {
            videoPlayer.owner.videoView.player.playing = true;
        }
        // Playback starts only when the view asked for it (targetState 3). The start notification
        // is sent only when notifyOnStart is set and the player actually reports that it is
        // playing.
        if (videoPlayer.owner.videoView.targetState == 3) {
            VideoPlayer3 target = videoPlayer.owner.videoView.player;
            target.mediaPlayer.start();
            if (target.notifyOnStart && target.mediaPlayer.isPlaying()) {
                target.owner.onPlayStarted();
            }
        }
    }

    @Override // android.media.MediaPlayer.OnInfoListener
    public final boolean onInfo(MediaPlayer player, int what, int extra) {
        VideoPlayer3 videoPlayer = this.session;
        int i = videoPlayer.sourceId;
        // 3 is MediaPlayer's first-video-frame-rendered code. 701 and 702 mark the start and end
        // of buffering, which show (0, VISIBLE) and hide (8, GONE) the loading view.
        if (what == 3) {
            videoPlayer.owner.onPlayStarted();
        } else if (what == 701) {
            videoPlayer.owner.videoView.setLoadingVisibility(0);
            PlaybackCallback playbackCallback = videoPlayer.owner.videoView.callback;
        } else if (what == 702) {
            videoPlayer.owner.videoView.setLoadingVisibility(8);
            PlaybackCallback callback = videoPlayer.owner.videoView.callback;
        }
        // Returning true marks every info event as handled.
        return true;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        VideoPlayer3 player = this.session;
        int i = player.sourceId;
        // Error code -38 is swallowed with no state change, callback or report.
        if (what == -38) {
            return true;
        }
        // Any other error shows the cover and hides loading. It then moves state to -1 and passes
        // the raw what and extra codes to the callback.
        PlayerController controller = player.owner;
        View view = controller.videoView.coverView;
        if (view != null) {
            view.setVisibility(0);
        }
        controller.videoView.setLoadingVisibility(8);
        controller.videoView.state = -1;
        controller.videoView.onStateChanged();
        PlaybackCallback playbackCallback = controller.videoView.callback;
        if (playbackCallback != null) {
            playbackCallback.onError(what, extra);
        }
        // Only the first error while errorReportState is 1 is reported, because the state moves to
        // 2 before sending and later errors skip the report. The report carries both codes as
        // strings plus the video URL.
        if (controller.videoView.errorReportState == 1) {
            controller.videoView.errorReportState = 2;
            HashMap<String, String> map = new HashMap<>(2);
            map.put("pec", String.valueOf(what));
            map.put("pem", String.valueOf(extra));
            map.put("url", controller.videoView.videoUrl);
            StatsReporter.getInstance().report(6, controller.videoView.adData, map);
        }
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer player) {
        VideoPlayer3 videoPlayer = this.session;
        int i = videoPlayer.sourceId;
        PlayerController controller = videoPlayer.owner;
        // Completion follows the same path as an error, but sets state 5 and passes the ad data to
        // onComplete.
        View view = controller.videoView.coverView;
        if (view != null) {
            view.setVisibility(0);
        }
        controller.videoView.setLoadingVisibility(8);
        controller.videoView.state = 5;
        controller.videoView.onStateChanged();
        PlaybackCallback playbackCallback = controller.videoView.callback;
        if (playbackCallback != null) {
            playbackCallback.onComplete(controller.videoView.adData);
        }
        // playing was set in onPrepared for looping views. The same MediaPlayer restarts and the
        // owner is told playback began again, after listeners have already seen the completed
        // state.
        if (this.session.playing) {
            player.start();
            this.session.owner.onPlayStarted();
        }
    }

    @Override // android.media.MediaPlayer.OnBufferingUpdateListener
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        VideoPlayer3 player = this.session;
        int i = player.sourceId;
        PlaybackCallback playbackCallback = player.owner.videoView.callback;
    }
}
