/*
 * Wraps a MediaPlayer set for the music stream that keeps the screen on while playing, with one
 * PlayerListener receiving all of its events. The first setUrl call only loads url, and the caller
 * then runs prepare. Every later call resets the player onto fallbackUrl and prepares it right
 * away. A failure in either step reaches the listener's onError with codes -999 and -1.
 */
package com.norvabex.sspsdk.internal;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.HashMap;

public final class VideoPlayer3 {
   public final PlayerController owner;
   public final PlayerListener eventHandler;
   public final MediaPlayer mediaPlayer;
   public String url;
   public String fallbackUrl;
   public HashMap headers;
   public int sourceId;
   /**
    * Number of setUrl calls so far. 0 means the primary url has not been loaded yet.
    */
   public int setUrlCount = 0;
   public boolean prepared = false;
   public boolean playing = false;
   public boolean notifyOnStart = false;

   public VideoPlayer3(PlayerController controller) {
      this.owner = controller;
      this.eventHandler = new PlayerListener(this);
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.mediaPlayer.setScreenOnWhilePlaying(true);

      mediaPlayer.setOnPreparedListener(eventHandler);
      mediaPlayer.setOnCompletionListener(eventHandler);
      mediaPlayer.setOnBufferingUpdateListener(eventHandler);
      mediaPlayer.setOnErrorListener(eventHandler);
      mediaPlayer.setOnInfoListener(eventHandler);
      mediaPlayer.setOnVideoSizeChangedListener(eventHandler);
   }

   public final void prepare() {
      // Only url is checked, so the fallback path also prepares as long as the primary url is set.
      if (this.url != null) {
         try {
            this.mediaPlayer.prepareAsync();
         } catch (Exception ex) {
            this.eventHandler.onError(this.mediaPlayer, -999, -1);
         }
      }
   }

   public final void setUrl() {
      try {
         // The first call only sets the source; later calls switch to the fallback and prepare it
         if (setUrlCount++ == 0) {
            mediaPlayer.setDataSource(AppContext.context, Uri.parse(url), headers);
         } else {
            // reset returns the player to its idle state, which a second setDataSource call
            // requires. The same headers are sent to the fallback source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(AppContext.context, Uri.parse(fallbackUrl), headers);
            prepare();
         }
      } catch (Exception exception) {
         Logger.error("ssp_media",this.sourceId + " setUrl",
            exception);

         this.eventHandler.onError(this.mediaPlayer, -999, -1);
      }

   }
}
