/*
 * Renders a feed card for a video article and reports its clicks through fireActionEvent. setItem
 * binds the image, title and saved state, sets listeners that fire actions 101 to 104, and then
 * calls bindVideo. bindVideo hides the video views, shows a play button, or, when timeline
 * autoplay is on, drives the card's VideoPlayer onto a TextureView inflated from a ViewStub.
 * currentItem, saved and currentVideoUrl carry state between binds and decide whether the saved
 * icon bounces and whether a video is reloaded. CardClickListener and VideoClickListener call
 * fireCardAction and read currentItem and videoPlayer.
 */
package app.feed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.zallavia.app.R
import com.zallavia.app.widgets.FancyImageView
import com.zallavia.app.widgets.FancyLinearLayout
import com.zallavia.app.widgets.FancyTextView
import com.zallavia.app.widgets.ProgressSpinner
import com.zallavia.app.widgets.feed.CardFeedView
import app.api.request.FancyApi.ResponseMap
import app.article.VideoPlayer
import app.data.OrderHelper
import app.data.StoreItemHelper
import app.ui.util.AppPreferences
import app.ui.util.ImageViewLoader
import app.parser.ActivityParser
import java.io.IOException

class VideoArticleCardView(context: Context, inflater: LayoutInflater) : CardFeedView(context, 1, inflater, R.layout.feed_card_video) {
    /**
     * Inflated from the video_view stub on the first autoplay bind, then reused for every later
     * video.
     */
    private var videoTexture: TextureView? = null
    /**
     * Saved flag of the bound item; the fancy button reads it at click time to choose action 103
     * or 104.
     */
    private var saved = false
    @JvmField var articleImage:FancyImageView? = null
    /**
     * URL last loaded into the player; cleared when an article without cover_video is bound.
     */
    private var currentVideoUrl:String? = null
    /**
     * One player per card, created in init and reused across binds.
     */
    @JvmField val videoPlayer:VideoPlayer?
    internal var currentItem:ResponseMap? = null

    init {
        videoPlayer = VideoPlayer(context)
    }

    // Used by the click listeners of this card.
    internal fun fireCardAction(action: Int, item: Any?) {
        fireActionEvent(action, item)
    }

    override fun setItem(parent: FeedHost, item: ResponseMap, bitmapCache: ImageViewLoader) {
        // Compared before currentItem is overwritten, so this tells whether the card is being
        // rebound with the same article.
        val sameItem = ActivityParser.getArticleId(currentItem) == ActivityParser.getArticleId(item)
        // The old flag is kept because saved is overwritten from the item just below.
        val oldSaved = saved

        currentItem = item
        saved = item.getBoolean("saved")
        val imageView = this.findViewById(R.id.article_image) as FancyImageView
        imageView.setImageUrl(StoreItemHelper.getImageUrl(item))
        val titleView = this.findViewById(R.id.article_title) as FancyTextView
        titleView.setText(item.get("title") as String?)
        // A click on the whole card fires action 102 with this item.
        this.setOnClickListener(CardClickListener(0,this, item))

        // Example: rebinding the same article with saved going from false to true makes this true;
        // a different article never animates, even if its saved flag differs.
        val doAnimation = ((oldSaved != saved) && sameItem)

        if (currentItem != null) {
            val button = this.findViewById(R.id.article_fancy_icon) as FancyImageView
            // The icon follows the saved flag on every bind; the bounce below plays only for a
            // change on the same article.
            val res = (if (saved) R.drawable.icon_fancy_selected else R.drawable.icon_fancy)
            button.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, res))
            if (doAnimation) {
                val bounce = AnimationUtils.loadAnimation(context, R.anim.bounce)
                bounce.setDuration(150)
                bounce.setInterpolator(LinearInterpolator())

                val btn = this.findViewById(R.id.article_fancy_icon) as FancyImageView
                btn.startAnimation(bounce)

            }
        }

        val fancyIt = this.findViewById(R.id.article_fancy) as FancyLinearLayout
        // Reads saved and currentItem when clicked, so it reports the state of the latest bind:
        // 104 when saved, 103 otherwise.
        fancyIt.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (saved) {
                    fireActionEvent(104, currentItem)
                } else {
                    fireActionEvent(103, currentItem)
                }
            }
        })

        val shareMore = this.findViewById(R.id.btn_share_more) as FancyLinearLayout
        // The share-more button fires action 101.
        shareMore.setOnClickListener(CardClickListener(1,this, item))

        // An IOException from bindVideo is only printed, and the title and image bound above stay
        // in place.
        try {
            bindVideo(item)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Sets up the video area for an article; setItem calls it after the rest of the card is bound.
     */
    fun bindVideo(article: ResponseMap) {
        // Articles without cover_video keep only the image and title bound in setItem, and the
        // video views left from an earlier article are hidden.
        if (article.get("cover_video") == null) {
            // Releasing the player and clearing currentVideoUrl make the next video article fail
            // the reuse check, so that video is loaded from the start.
            videoPlayer?.release()
            currentVideoUrl = null
            articleImage?.visibility = View.VISIBLE
            videoTexture?.visibility = View.GONE
            (findViewById(R.id.video_spinner) as ProgressSpinner?)?.visibility = View.GONE
            (findViewById(R.id.button_sound) as FancyImageView?)?.visibility = View.GONE
            (findViewById(R.id.button_video_play) as FancyImageView?)?.visibility = View.GONE
            return
        }

        val prefs = AppPreferences.getInstance(context)
        // This preference chooses between autoplaying inside the card and showing only a play
        // button.
        val showVideoInstantly = prefs.isVideoAutoplayTimeline

        val videoUrl = article.getMap("cover_video")?.let { OrderHelper.getOutputUrl(it) }
        // With autoplay, the placeholder image is the video's thumbnail; otherwise it is the
        // article's regular image.
        val imageUrl = if (showVideoInstantly) (article.getMap("cover_video").get("thumbnail") as String?) else StoreItemHelper.getImageUrl(article)

        (findViewById(R.id.article_image) as FancyImageView).setImageUrl(imageUrl)

        val imageView = findViewById(R.id.article_image) as ImageView
        val params = imageView.getLayoutParams()
        params.height = 0
        (findViewById(R.id.article_image) as ImageView).setLayoutParams(params)
        (findViewById(R.id.article_image) as FancyImageView).setHeightRatioPercent(100.0f)
        // Kept in a field so the no-video path of a later bind can make the image visible again.
        articleImage = findViewById(R.id.article_image) as FancyImageView

        // Clicks on the video area fire action 102 through VideoClickListener type 0, and the
        // sound button uses type 1.
        val viewStub = findViewById(R.id.video_view) as ViewStub?
        viewStub?.setOnClickListener(VideoClickListener(0, this))
        (this.findViewById(R.id.button_sound) as FancyImageView).setOnClickListener(VideoClickListener(1, this))
        if (showVideoInstantly) {
            val vp = this.videoPlayer
            val vpp = this.findViewById(R.id.video_view_parent) as FrameLayout?
            if (vpp != null) {
                vpp.setBackgroundColor(Color.BLACK)
            }
            // The reload is skipped only when the same URL is already in a prepared, unreleased
            // player. For example, rebinding the card with the article it already plays keeps
            // playback running.
            if (!(videoUrl == currentVideoUrl && vp != null && vp.prepared && !vp.released)) {
                if (vp != null) {
                    vp.prepare()
                }
                if (vp != null) {
                    vp.completionListener = VideoStartListener(this)
                }
                if (vp != null) {
                    vp.sizeListener = VideoSpinnerHider(this)
                }
                // A ViewStub can be inflated only once, so the TextureView is inflated on the
                // first autoplay bind and kept in videoTexture.
                if (videoTexture == null) {
                    val videoView = findViewById(R.id.video_view) as ViewStub?
                    videoTexture = videoView?.inflate() as TextureView
                }
                videoTexture?.visibility = View.VISIBLE
                if (vp != null) {
                    vp.bindTextureView(videoTexture!!)
                }
                if (vp != null) {
                    vp.setDataSource(videoUrl)
                }
                if (vp != null) {
                    vp.looping = true
                }
                // Autoplayed videos start muted, and the sound icon is set to match;
                // VideoClickListener changes both later.
                if (vp != null) {
                    vp.mute()
                }
                val imageView = findViewById(R.id.button_sound) as FancyImageView?
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.green_icon_sound_mute)
                }
                if (articleImage != null) {
                    articleImage!!.visibility = View.VISIBLE
                }
                val videoView = findViewById(R.id.video_view) as ViewStub?
                if (videoView != null) {
                    videoView.visibility = View.VISIBLE
                }
                // The spinner and sound button become visible together with the video.
                val videoSpinner = findViewById(R.id.video_spinner) as ProgressSpinner?
                if (videoSpinner != null) {
                    videoSpinner.visibility = View.VISIBLE
                }
                val soundButton = findViewById(R.id.button_sound) as FancyImageView?
                if (soundButton != null) {
                    soundButton.visibility = View.VISIBLE
                }

                // load runs only after the listeners, texture, data source, looping and mute have
                // been set on the player.
                if (vp != null) {
                    vp.load()
                }

                // Recorded only after loading, so the check above skips this URL on the next bind.
                this.currentVideoUrl = videoUrl
            }
        } else {
            (this.findViewById(R.id.video_view_parent) as FrameLayout?)?.setBackgroundColor(Color.TRANSPARENT)
            // Without autoplay no video is loaded: the parent is transparent, the play button is
            // shown and the sound button is hidden.
            val playButton = (this.findViewById(R.id.button_video_play) as FancyImageView)
            playButton.setVisibility(View.VISIBLE)
            val muteButton = (this.findViewById(R.id.button_sound) as FancyImageView)
            muteButton.setVisibility(View.GONE)
        }
    }
}
