/*
 * Runnable that starts asynchronous preparation of the VideoPlayer's MediaPlayer, and does nothing
 * when no player exists. If prepareAsync throws, for example in a wrong state, the failure is
 * logged with the player state and passed to the player's onError with codes -1 and 0.
 */
package com.norvabex.sspsdk.internal;

import android.media.MediaPlayer;

public final class MediaPrepareTask2 implements Runnable {
   public final VideoPlayer player;

   public MediaPrepareTask2(VideoPlayer player) {
      this.player = player;
   }

   @Override
   public final void run() {
      try {
         MediaPlayer mediaPlayer = this.player.mediaPlayer;
         if (mediaPlayer == null) {
            return;
         }

         mediaPlayer.prepareAsync();
      } catch (Exception exception) {
         Logger.error("ssp_media", this.player.state + ", prepareAsync: ",
            exception);

         this.player.onError(
            this.player.mediaPlayer, -1,
            0);
      }
   }
}
