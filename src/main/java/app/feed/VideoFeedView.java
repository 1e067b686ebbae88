/*
 * Shows one store item as a feed card with title, price, seller and like state. When timeline
 * actions are on and the item has video, the card also gets an inline video that plays muted and
 * looping. setItem binds the item and, if autoplay is enabled, calls playVideo; the timeline
 * callbacks onStarted, onScrolled, onPauseByPaging and onStopped then start, resume, pause, mute
 * or tear down the VideoPlayer. Child views are looked up once through getCachedView.
 * ClickDispatcher instances read thing and liked back from this view when clicked, so those fields
 * must match the last bound item.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.VideoClickListener;
import app.api.request.FancyApi;
import app.article.VideoPlayer;
import app.data.OrderHelper;
import app.data.SaleHelper;
import app.data.StoreItemHelper;
import app.feed.profile.TimelineFragment;
import app.feed2.FeedSource;
import app.ui.util.AppPreferences;
import app.ui.util.FontSpan;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFrameLayout;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyLinearLayout;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.ProgressSpinner;
import com.zallavia.app.widgets.feed.CardFeedView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class VideoFeedView extends CardFeedView implements TimelineFragment.FeedLifecycleListener {
    /**
     * Created lazily in setItem for video items when showActions is set, and kept across later
     * bindings; it stays null for a card that never showed video.
     */
    public VideoPlayer player;
    /**
     * Last path handed to playVideo; a repeated call with the same path skips re-preparing while
     * the player is prepared and not released.
     */
    public String currentUrl;
    /**
     * Copy of the bound item's fancyd flag, updated on each setItem; ClickDispatcher kind 2 reads
     * it to choose its action code.
     */
    public boolean liked;
    /**
     * Fixed at construction; gates all of the video setup in setItem.
     */
    public final boolean showActions;

    /**
     * Created on first use by getCachedView; maps view ids to the views found for them.
     */
    public HashMap viewCache;
    public FeedSource provider;
    /**
     * Item currently bound, replaced by setItem and read by the click dispatchers and the
     * lifecycle callbacks.
     */
    public FancyApi.ResponseMap thing;

    public VideoFeedView(Context context, LayoutInflater factory, boolean showTimelineActions) {
        super(context, 3, factory, R.layout.video_item_view);
        this.showActions = showTimelineActions;
    }

    /**
     * Does nothing without a player, or when asked to replay the current path on a player that is
     * still prepared and not released. Otherwise it re-prepares the player, installs the
     * listeners, binds the texture view and loads the source muted and looping. The cover and
     * spinner stay up until playback moves.
     */
    public final void playVideo(String path) {
        if (player == null) {
            return;
        }
        if (Intrinsics.areEqual(path, this.currentUrl) && player.prepared && !player.released) {
            return;
        }
        player.prepare();
        // When playback completes, the cover image comes back over the video.
        player.completionListener = new VideoPlayer.CompletionListener() {
            @Override
            public final void onPlaybackComplete() {
                ImageView thingImage = (FancyImageView) getCachedView(R.id.thing_image);
                thingImage.setVisibility(View.VISIBLE);
            }
        };
        player.sizeListener = new VideoPlayer.SizeListener() {
            @Override
            public final void onVideoSize(int newwidth, int newheight) {
                // hide the cover image once playback has actually advanced
                VideoFeedView.this.postDelayed(new Runnable() {
                    public void run() {
                        // Polls every 50: once getCurrentPosition exceeds 100 the cover and
                        // spinner are hidden, otherwise the runnable reposts itself, so the cover
                        // stays up until playback has moved.
                        if (player.getCurrentPosition() > 100) {
                            ImageView thingImage = (FancyImageView) getCachedView(R.id.thing_image);
                            thingImage.setVisibility(View.INVISIBLE);
                            ProgressBar spinner = (ProgressSpinner) getCachedView(R.id.video_spinner);
                            spinner.setVisibility(View.GONE);
                        } else {
                            VideoFeedView.this.postDelayed(this, 50);
                        }
                    }
                }, 50);
            }
        };

        player.bindTextureView((TextureView) getCachedView(R.id.video_view));
        player.setDataSource(path);
        player.looping = true;

        VideoPlayer localPlayer = player;
        if (localPlayer != null) {
            // Each new video starts muted, and the sound icon is set to the off image to match.
            localPlayer.mute();
        }

        ((FancyImageView) getCachedView(R.id.video_sound_image)).setImageResource(R.drawable.video_volume_off);
        // The cover stays visible and the spinner shows until the size listener's poll sees
        // playback advance.
        ImageView thingImage = (FancyImageView) getCachedView(R.id.thing_image);
        thingImage.setVisibility(View.VISIBLE);
        TextureView videoView = (TextureView) getCachedView(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);
        ProgressBar spinner = (ProgressSpinner) getCachedView(R.id.video_spinner);
        spinner.setVisibility(View.VISIBLE);
        player.load();

        // Recorded last; a later call with this path returns early while the player stays prepared
        // and unreleased.
        currentUrl = path;
    }

    @Override
	public void onStarted() {
        String url = null;
        FancyApi.ResponseMap item = this.thing;
        if (item == null || !StoreItemHelper.hasVideo(item)) {
            return;
        }

        // Prefers the item's video_url and falls back to the output URL of its video cover.
        url = (String) item.get("video_url");
        if (url == null) {
            url = OrderHelper.getOutputUrl(StoreItemHelper.getVideoCover(item));
        }
        
        AppPreferences settings = AppPreferences.getInstance(getContext());
        // If both sources give null, nothing is played.
        if (settings.isVideoAutoplayTimeline() && url != null) {
            playVideo(url);
        }
    }

    @Override
    public void onPauseByPaging() {
        try {
            VideoPlayer localPlayer = player;
            if (localPlayer != null && localPlayer.prepared) {
                if (localPlayer != null) {
                    localPlayer.mute();
                }
                ((FancyImageView) getCachedView(R.id.video_sound_image)).setImageResource(R.drawable.video_volume_off);
            }
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        }
        super.onPauseByPaging();
    }

	@Override
	public void onScrolled() {
        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        // Visible means the visible part is at least half as tall as it is wide and its bottom is
        // not above zero. For example a width of 1080 gives 540 by integer division, so a visible
        // height of 600 counts as visible and 300 does not.
        boolean isVisible = rect.width() / 2 <= rect.height() && rect.bottom >= 0;

        if (isVisible) {
            VideoPlayer localPlayer = player;
            // Resumes only a player flagged paused; any other player is left as it is.
            if (localPlayer != null && localPlayer.paused && localPlayer != null) {
                localPlayer.start();
            }
            
        } else {
            try {
                VideoPlayer localPlayer = player;
                // Pauses only a prepared player; an IllegalStateException is printed and ignored
                // so super.onScrolled still runs.
                if (localPlayer != null && localPlayer.prepared) {
                    if (localPlayer != null) {
                        localPlayer.pause();
                    }
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
        super.onScrolled();
    }

	@Override
    public void setItem(FeedHost context, FancyApi.ResponseMap item, ImageViewLoader imageLoader) {
        if (item == null) {
            return;
        }

        // Thing ids and the like state are taken before thing and liked are replaced, so the like
        // animation below runs only when the same item is rebound with its fancyd flag flipped.
        boolean sameThing = StoreItemHelper.getThingId(this.thing) == StoreItemHelper.getThingId(item);
        boolean previousLike = this.liked;
        this.thing = item;
        this.liked = item.getBoolean("fancyd");

        // Defaults to the share button with no sound button; the video branch below swaps the two.
        LinearLayout videoSoundButton = (LinearLayout) getCachedView(R.id.video_sound_button);
        videoSoundButton.setVisibility(View.GONE);
        ((FancyLinearLayout) getCachedView(R.id.thing_share)).setVisibility(View.VISIBLE);

        FancyImageView thingImage = (FancyImageView) getCachedView(R.id.thing_image);
        thingImage.setImageUrl(StoreItemHelper.getImageUrl(this.thing));

        TextView thingTitle = (FancyTextView) getCachedView(R.id.thing_title_text);
        thingTitle.setText(StoreItemHelper.getName(this.thing));

        FancyApi.ResponseMap sale = StoreItemHelper.getFirstSale(this.thing);
        if (sale != null) {
            FancyApi.ResponseMap userInfo = SaleHelper.getSeller(sale);
            String price = SaleHelper.getPriceMin(sale);
            String priceMax = SaleHelper.getPriceMax(sale);

            // A price range shows as from plus the minimum, e.g. min 10 and max 20 gives "from
            // 10"; equal values show the single price.
            if (!Intrinsics.areEqual(price, priceMax)) {
                price = "from " + price;
            }

            String retailPrice = SaleHelper.getFormattedMinRetailPrice(sale);
            TextView thingInfo = (FancyTextView) getCachedView(R.id.thing_info_text);
            thingInfo.setVisibility(View.VISIBLE);

            // With a retail price the text is the sale price in the sale colour and medium font, a
            // space, then the retail price struck through in the regular font.
            if (retailPrice != null) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ViewUtils.appendWithSpans(ssb, price,
                        new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(getContext(), R.color.saleprice)),
                        new FontSpan(getContext(), "Roboto-Medium"));
                ssb.append(' ');
                ViewUtils.appendWithSpans(ssb, retailPrice, new FontSpan(getContext(), "Roboto-Regular"),
                        new StrikethroughSpan());

                TextView thingInfoTextView = (FancyTextView) getCachedView(R.id.thing_info_text);
                thingInfoTextView.setText(ssb);
            } else {
                TextView thingInfoTextView = (FancyTextView) getCachedView(R.id.thing_info_text);
                thingInfoTextView.setText(price);
            }

            // The seller line shows the brand name of the sale's seller and is hidden when the
            // sale has none.
            if (userInfo != null) {
                TextView fancyTextView = (FancyTextView) getCachedView(R.id.thing_seller_text);
                fancyTextView.setVisibility(View.VISIBLE);

                TextView sellerTextView = (FancyTextView) getCachedView(R.id.thing_seller_text);
                sellerTextView.setText(StoreItemHelper.getBrandName(userInfo));
            } else {
                TextView thingSellerText = (FancyTextView) getCachedView(R.id.thing_seller_text);
                thingSellerText.setVisibility(View.GONE);
            }
        } else {
            // Without a sale, both the price line and the seller line are hidden.
            TextView infoText = (FancyTextView) getCachedView(R.id.thing_info_text);
            infoText.setVisibility(View.GONE);
            TextView sellerText = (FancyTextView) getCachedView(R.id.thing_seller_text);
            sellerText.setVisibility(View.GONE);
        }

        // Video setup runs only when timeline actions are shown and the item has video.
        if (showActions && StoreItemHelper.hasVideo(this.thing)) {
            // One player is made per view and kept across rebinds, with cropToFill set.
            if (player == null) {
                player = new VideoPlayer(getContext());
                VideoPlayer videoPlayer = player;
                if (videoPlayer != null) {
                    videoPlayer.cropToFill = true;
                }
            }

            LinearLayout videoShareButton = (FancyLinearLayout) getCachedView(R.id.thing_share);
            videoShareButton.setVisibility(View.GONE);

            LinearLayout videoSoundBtnWrapper = (LinearLayout) getCachedView(R.id.video_sound_button);
            videoSoundBtnWrapper.setVisibility(View.VISIBLE);

            AppPreferences settings = AppPreferences.getInstance(getContext());
            boolean videoAutoplay = settings.isVideoAutoplayTimeline();
            FancyApi.ResponseMap videoCover = StoreItemHelper.getVideoCover(this.thing);
            // A video cover's output URL wins over the item's plain video URL; when both are null
            // the card keeps only the still image.
            String videoUrl = videoCover != null
                    ? OrderHelper.getOutputUrl(videoCover)
                    : StoreItemHelper.getVideoUrl(this.thing);

            if (videoUrl != null) {
                String cover;
                // The cover thumbnail is used only when autoplay is on and a cover exists;
                // otherwise the item's normal image stands in.
                if (videoCover == null || !videoAutoplay) {
                    cover = StoreItemHelper.getImageUrl(this.thing);
                } else {
                    cover = (String) videoCover.get("thumbnail");
                }

                FancyImageView thingImageView = (FancyImageView) getCachedView(R.id.thing_image);
                thingImageView.setImageUrl(cover);
                ((TextureView) getCachedView(R.id.video_view)).setOnClickListener(new VideoClickListener(0, this));
                ((LinearLayout) getCachedView(R.id.video_sound_button)).setOnClickListener(new VideoClickListener(1, this));

                // Autoplay gives a black backdrop and starts playing. Without it the backdrop is
                // transparent, a play button appears and the sound button is hidden again.
                if (videoAutoplay) {
                    ((FancyFrameLayout) getCachedView(R.id.video_view_parent)).setBackgroundColor(Color.BLACK);
                    playVideo(videoUrl);
                } else {
                    ((FancyFrameLayout) getCachedView(R.id.video_view_parent)).setBackgroundColor(0);
                    ImageView buttonVideoPlay = (FancyImageView) getCachedView(R.id.button_video_play);
                    buttonVideoPlay.setVisibility(View.VISIBLE);
                    LinearLayout videoSoundButton3 = (LinearLayout) getCachedView(R.id.video_sound_button);
                    videoSoundButton3.setVisibility(View.GONE);
                }
            }
        } else if (player != null) {
            // A view rebound to a thing without video stops the video it played before.
            onStopped();
        }

        boolean animateLike = sameThing && previousLike != this.liked;
        // The icon follows liked on every bind; the 150 linear pulse plays only for a like flipped
        // on the same item.
        if (this.thing != null) {
            int iconResId;
            if (this.liked) {
                iconResId = R.drawable.ic_action_like_active;
            } else {
                iconResId = R.drawable.ic_action_like_inactive;
            }
            ((FancyImageView) getCachedView(R.id.thing_fancy_icon))
                .setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), iconResId));
            if (animateLike) {
                Animation fancyAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fancy_button_anim);
                fancyAnimation.setDuration(150);
                fancyAnimation.setInterpolator(new LinearInterpolator());
                ((FancyImageView) getCachedView(R.id.thing_fancy_icon)).startAnimation(fancyAnimation);
            }
        }

        ((FancyImageView) getCachedView(R.id.thing_image)).setOnClickListener(new ClickDispatcher(0, this));
        ((FancyLinearLayout) getCachedView(R.id.thing_share)).setOnClickListener(new ClickDispatcher(1, this));
        ((FancyLinearLayout) getCachedView(R.id.thing_fancy)).setOnClickListener(new ClickDispatcher(2, this));
        // New ClickDispatchers are attached on every bind: kinds 0 to 2 on the image, share and
        // like views, and kind 3 on the card itself.
        setOnClickListener(new ClickDispatcher(3, this));
    }

	@Override
	public void onStopped() {
        // Only a view that has a player, or shows an item with video, has anything to stop.
        FancyApi.ResponseMap item = this.thing;
        if ((item == null || !StoreItemHelper.hasVideo(item)) && this.player == null) {
            return;
        }

        // Clears paused and prepared before stopping, so onScrolled will not resume this player
        // and playVideo will not take its early return; an IllegalStateException from stop is
        // ignored.
        VideoPlayer localPlayer = this.player;
        if (localPlayer != null) {
            localPlayer.paused = false;
            localPlayer.prepared = false;

            try {
                if (localPlayer.player != null) {
                    localPlayer.player.stop();
                }
            } catch (IllegalStateException ie) {
                // ignore it
            }
        }

        // The cover is shown again and the player released, but the player field is not cleared.
        ImageView thingImage = (FancyImageView) getCachedView(R.id.thing_image);
        thingImage.setVisibility(View.VISIBLE);
        VideoPlayer videoPlayer = player;
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

	public final FancyApi.ResponseMap getThing() {
		return thing;
	}

    public final void setThing(FancyApi.ResponseMap response) {
        thing = response;
    }

    public final FeedSource getProvider() {
		return provider;
	}

	public final void setProvider(FeedSource feedSource) {
        provider = feedSource;
	}

	/**
	 * Looks each id up with findViewById on first use and keeps the result; a null result is
	 * stored, but because get then returns null it is looked up again the next time.
	 */
	public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
