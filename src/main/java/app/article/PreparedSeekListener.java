/*
 * Prepared callback that resumes a VideoPlayer at seekPosition: it marks the player prepared,
 * starts and seeks, pauses again if the VideoPlayer was paused, then reports the video size to any
 * sizeListener.
 */
package app.article;

import android.media.MediaPlayer;

public class PreparedSeekListener implements MediaPlayer.OnPreparedListener {

  public final int seekPosition;
  public final VideoPlayer player;

  public PreparedSeekListener(VideoPlayer player, int seekPosition) {
    this.player = player;
    this.seekPosition = seekPosition;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    player.prepared = true;

    player.player.start();
    player.player.seekTo(seekPosition);
    if (player.paused) player.player.pause();

    int videoWidth = mp.getVideoWidth(), videoHeight = mp.getVideoHeight();
    if (player.sizeListener != null) player.sizeListener.onVideoSize(videoWidth, videoHeight);
  }
}
