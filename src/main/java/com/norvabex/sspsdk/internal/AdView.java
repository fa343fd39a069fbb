/*
 * The video of an ad: a surface with the ad's cover picture, a loading spinner and a pause icon,
 * played by a VideoPlayer3. State: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 completed, -1 error.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.component.imageview2.QYImageView2;

import java.util.HashMap;

public final class AdView extends FrameLayout implements SurfaceHolder.Callback {
    public final AdData adData;
    public final QyAdSlot adSlot;
    public final boolean pausable;
    public final float bufferRatio;
    public final AdSurfaceView surfaceView;
    public final View coverView;
    public final ProgressBar loadingView;
    public final ImageView pauseIcon;
    public final TextView controls;
    public final PlayerController controller;
    public final VideoPlayer3 player;
    public PlaybackCallback callback;
    public VideoSizeCallback sizeListener;
    public String videoUrl;
    public int duration;
    /**
     * state is the player's current phase; targetState is the phase last asked for by resume (3),
     * pause (4) or release (0).
     */
    public int state = 0;
    public int targetState = 3;
    public boolean muted;
    public boolean looping;
    public boolean paused;
    public int errorReportState = 1;

    public AdView(AppCompatActivity activity, AdData adData, QyAdSlot adSlot, boolean pausable, boolean showControls,
                  float bufferRatio, PlaybackCallback callback) {
        super(activity);
        this.adData = adData;
        this.adSlot = adSlot;
        this.pausable = pausable;
        this.bufferRatio = bufferRatio;
        this.callback = callback;
        surfaceView = new AdSurfaceView(activity);
        // The holder callback is added before the view is attached, so surfaceCreated can hand the
        // surface to the player as soon as it exists.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Children stack in the order they are added: the cover sits over the surface, the spinner
        // and pause icon over the cover, and the controls label at the bottom edge.
        QYImageView2 cover = new QYImageView2(activity);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cover.setImageUrl(adData.getImageUrl());
        coverView = cover;
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(activity);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        pauseIcon = new ImageView(activity);
        pauseIcon.setImageResource(android.R.drawable.ic_media_play);
        pauseIcon.setVisibility(GONE);
        addView(pauseIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controls = new TextView(activity);
        controls.setText("点击暂停");
        controls.setTextColor(Color.WHITE);
        controls.setVisibility(showControls ? VISIBLE : GONE);
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        controller = new PlayerController(this);
        player = new VideoPlayer3(controller);
        // Takes the creative's "videoUrl", else its "dynamicUrl", else "". For example, a creative
        // with only dynamicUrl "v.mp4" plays "v.mp4".
        videoUrl = adData.getCreative().optString("videoUrl", adData.getCreative().optString("dynamicUrl"));
        if (!StringUtils.isEmpty(videoUrl)) {
            player.url = videoUrl;
            player.fallbackUrl = videoUrl;
            player.headers = new HashMap();
            // state turns to 1 before prepare is called. With an empty URL, state stays 0 and the
            // player is never prepared.
            state = 1;
            player.setUrl();
            player.prepare();
        }
    }

    public static AdView create(AppCompatActivity activity, AdData adData, QyAdSlot adSlot, boolean pausable,
                                boolean showControls, float bufferRatio, PlaybackCallback callback) {
        return new AdView(activity, adData, adSlot, pausable, showControls, bufferRatio, callback);
    }

    public void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    public void setControlsVisibility(int visibility) {
        controls.setVisibility(visibility);
    }

    public void onStateChanged() {
        // On completion (5) or error (-1), the pause icon is hidden.
        if (state == 5 || state == -1) {
            pauseIcon.setVisibility(GONE);
        }
    }

    public void setMute(boolean mute) {
        muted = mute;
        // Muting sets both channels to 0; unmuting sets them to full volume 1.0.
        float volume = mute ? 0f : 1f;
        player.mediaPlayer.setVolume(volume, volume);
    }

    public void resume() {
        targetState = 3;
        // The player is started only from prepared (2) or paused (4). In any other state, only
        // targetState records the wish.
        if (state == 2 || state == 4) {
            player.mediaPlayer.start();
            state = 3;
        }
    }

    public void pause() {
        targetState = 4;
        // The player is paused only while playing (3); otherwise only targetState changes to 4.
        if (state == 3) {
            player.mediaPlayer.pause();
            state = 4;
        }
    }

    public void refresh() {
        requestLayout();
    }

    public void release() {
        targetState = 0;
        // A failing release is logged, and state still returns to 0 (idle).
        try {
            player.mediaPlayer.release();
        } catch (Exception e) {
            Logger.error("ssp_media", "release", e);
        }
        state = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Hands the new surface to the MediaPlayer; any failure is logged and playback goes on
            // without a display.
            player.mediaPlayer.setDisplay(holder);
        } catch (Exception e) {
            Logger.error("ssp_media", "setDisplay", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
