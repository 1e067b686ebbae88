/*
 * Click listener for a VideoFeedView. Id 0 fires action event 901 with the view's thing, and id 1
 * toggles video sound. The toggle reads the player's muted flag. When the flag is set, it calls
 * mute() and shows one icon. Otherwise it sets the flag, sets volume 0.35 on both channels and
 * shows the other icon.
 */
package unnamed;

import app.article.VideoPlayer;
import app.feed.VideoFeedView;

import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;

public final class VideoClickListener implements View.OnClickListener {
    // Selects which of the merged click actions this listener performs.
    public final int id;
    public final Object target;

    public VideoClickListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                throw null;
            }
            VideoFeedView feedView = (VideoFeedView) this.target;
            VideoPlayer player = feedView.player;
            // A null player goes to the else branch, which skips the volume change but still sets
            // the icon.
            if (player != null && player.muted) {
                player.mute();
                ((FancyImageView) feedView.getCachedView(R.id.video_sound_image)).setImageResource(2131230864);
            } else {
                VideoPlayer currentPlayer = feedView.player;
                if (currentPlayer != null) {
                    // muted (the sound-on flag that mute() clears) is set before setVolume, so it stays true even if that call fails.
                    currentPlayer.muted = true;
                    try {
                        currentPlayer.player.setVolume(0.35F, 0.35F);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                ((FancyImageView) feedView.getCachedView(R.id.video_sound_image)).setImageResource(2131230863);
            }
            return;
        }
        ((VideoFeedView) this.target).fireActionEvent(901, ((VideoFeedView) this.target).thing);
    }
}
