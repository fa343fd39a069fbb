/*
 * Handles MediaPlayer preparation for VideoPlayer2. It sets the player's state to 2 and stores the
 * video dimensions, starts playback when the target state is 3, and then forwards the event to the
 * player's own prepared listener.
 */
package com.norvabex.sspsdk.internal;

import android.media.MediaPlayer;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	public final VideoPlayer2 player;

	public MediaPreparedListener(VideoPlayer2 player) {
		this.player = player;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		this.player.currentState = 2;
		this.player.videoWidth = mediaPlayer.getVideoWidth();
		this.player.videoHeight = mediaPlayer.getVideoHeight();
		VideoSource source = this.player.videoSource;

		if (this.player.targetState == 3) {
			this.player.start();
		}

		if (this.player.onPreparedListener != null) {
			this.player.onPreparedListener.onPrepared(mediaPlayer);
		}
	}
}
