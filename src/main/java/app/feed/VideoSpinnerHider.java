package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.article.VideoPlayer;

import com.zallavia.app.R;
import com.zallavia.app.widgets.ProgressSpinner;

/**
 * Polls the player every 50 ms and hides the placeholder image and the
 * spinner once the player's position has passed 100.
 */
public final class VideoSpinnerHider implements VideoPlayer.SizeListener {
  public final VideoArticleCardView host;

  @Override
  public final void onVideoSize(final int width, final int height) {
    // Each onVideoSize call starts its own 50 ms poll chain; it ends only once the player position
    // passes 100.
    host.postDelayed(new Runnable() {
      @Override
      public void run() {
        VideoPlayer videoPlayer = host.videoPlayer;
        // With no player the position counts as 0, so polling goes on until a player exists and
        // has advanced.
        int currentPosition = videoPlayer != null ? videoPlayer.getCurrentPosition() : 0;
        if (currentPosition > 100) {
          ImageView imageView = host.articleImage;
          if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
          }
          ProgressBar progressBar = (ProgressSpinner) host.findViewById(R.id.video_spinner);
          kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(progressBar, "video_spinner");
          progressBar.setVisibility(View.GONE);
        } else {
          host.postDelayed(this, 50);
        }
      }
    }, 50);
  }

  public VideoSpinnerHider(VideoArticleCardView videoArticleCardView) {
    host = videoArticleCardView;
  }
}
