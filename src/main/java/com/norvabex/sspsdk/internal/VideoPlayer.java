/*
 * Receives MediaPlayer callbacks and reposts each one as a task on CallbackExecutor for the
 * AdWrapper, dropping them while no wrapper is set. It also watches buffering: a buffering start
 * schedules message 110 on a TimeoutHandler after bufferTimeoutMs, and a buffering end or prepare
 * cancels it. Player setup runs as PlayerInitTask on the player looper, while timeout messages run
 * on a shared "ssp_player_callback" thread.
 */
package com.norvabex.sspsdk.internal;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MediaPlayer 事件监听，事件转发到回调线程
 */
public final class VideoPlayer
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Static, so a change affects the buffering timers of every player scheduled after it.
     */
    public static int bufferTimeoutMs = 20000;
    public MediaPlayer mediaPlayer = null;
    public AdWrapper playerListener = null;
    public final Handler eventHandler;
    /**
     * onPrepared returns early while this is true, so neither the timeout is cleared nor a
     * PreparedTask posted again.
     */
    public final AtomicBoolean prepared = new AtomicBoolean(false);
    public int state = 0;
    public final TimeoutHandler timeoutHandler;

    public VideoPlayer(AdWrapper adWrapper) {
        Looper timeoutLooper;
        // The callback thread is created once on first use and shared by all instances; the class
        // lock stops two constructors from starting two threads.
        synchronized (PlayerThreads.class) {
            if (PlayerThreads.callbackThread == null) {
                PlayerThreads.callbackThread = new HandlerThread("ssp_player_callback");
                PlayerThreads.callbackThread.start();
            }
            timeoutLooper = PlayerThreads.callbackThread.getLooper();
        }
        timeoutHandler = new TimeoutHandler(this, timeoutLooper);
        playerListener = adWrapper;
        Looper eventLooper = PlayerThreads.getPlayerLooper();
        eventHandler = new Handler(eventLooper);
        // Setup is posted rather than run inline, so it runs on the player looper after the
        // constructor has returned.
        eventHandler.post(new PlayerInitTask(this));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer MediaPlayer, int i) {
        if (playerListener != null)
            CallbackExecutor.executor.execute(new BufferingUpdateTask(this, i));
    }

    @Override
    public void onCompletion(MediaPlayer MediaPlayer) {
        if (playerListener != null)
            CallbackExecutor.executor.execute(new PlaybackCompleteTask(this));
    }

    @Override
    public boolean onError(MediaPlayer MediaPlayer, int what, int extra) {
        if (playerListener != null)
            CallbackExecutor.executor.execute(new PlayerErrorTask(this, what, extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer MediaPlayer, int what, int extra) {
        if (playerListener != null)
            CallbackExecutor.executor.execute(new PlayerInfoTask(this, what, extra));
        // 701 and 702 are MediaPlayer's buffering start and end info codes. A stall that lasts
        // past 20000 ms lets message 110 fire, while a 702 before then removes it.
        if (what == 701) {
            timeoutHandler.sendEmptyMessageDelayed(110, bufferTimeoutMs);
        } else if (what == 702) {
            timeoutHandler.removeMessages(110);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer MediaPlayer) {
        if (playerListener != null) {
            if (prepared.get()) {
                return;
            }

            timeoutHandler.removeMessages(110);
            CallbackExecutor.executor.execute(new PreparedTask(this));
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer MediaPlayer, int width, int height) {
        if (playerListener != null)
            CallbackExecutor.executor.execute(new VideoSizeTask(this, width, height));
    }
}
