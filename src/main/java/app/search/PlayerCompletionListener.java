/*
 * Completion listener given to a VideoDialog's player; it does nothing when playback ends.
 */
package app.search;

import app.article.VideoPlayer;

public class PlayerCompletionListener implements VideoPlayer.CompletionListener
{

    public PlayerCompletionListener(VideoDialog ref) {
    }

    @Override
    public void onPlaybackComplete() {

    }

}
