package app.feed;

import android.view.View;

import app.article.VideoPlayer;

/**
 * Completion callback for a VideoArticleCardView. It does nothing when the card has no article
 * image.
 */
public final class VideoStartListener implements VideoPlayer.CompletionListener {
	public final VideoArticleCardView owner;

	public VideoStartListener(VideoArticleCardView cardView) {
		owner = cardView;
	}
	
	@Override
	public final void onPlaybackComplete() {
		// When video playing is completed, we need set this to VISIBLE.
		if (owner.articleImage != null) {
			owner.articleImage.setVisibility(View.VISIBLE);
		}
	}
}
