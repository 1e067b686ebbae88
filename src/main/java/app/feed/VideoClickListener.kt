/*
 * Handles clicks on the video area and the sound button of a VideoArticleCardView. Type 0 fires
 * action 102 with the card's current item. Type 1 reads the card's video player and switches the
 * sound button between its mute and sound icons. It catches an IllegalStateException if setting
 * the player's volume fails.
 */
package app.feed

import android.view.View
import com.zallavia.app.R
import com.zallavia.app.widgets.FancyImageView

internal class VideoClickListener(private val type: Int, private val instance: VideoArticleCardView) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(type) {
            0 -> instance.fireCardAction(102, instance.currentItem)
            1 -> {
                val vp = instance.videoPlayer
                if (vp != null && vp.muted) {
                    vp.mute()
                    val imageView = instance.findViewById(R.id.button_sound) as FancyImageView?
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.green_icon_sound_mute)
                    }
                } else {
                    if (vp != null) {
                        vp.muted = true
                        try {
                            // The volume call is wrapped, so a failing player only prints the
                            // exception and the sound icon is still updated below.
                            vp.player.setVolume(0.35f, 0.35f)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }

                    }
                    val imageView = instance.findViewById(R.id.button_sound) as FancyImageView?
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.green_icon_sound)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
