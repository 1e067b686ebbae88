/*
 * Shows a featured user profile card with cover, avatar, name, location, bio, up to four of the
 * user's thing images and a follow button. setItem records the user id in typeId, fills the views
 * and then calls accept, which sets the follow button's state and click handler. The view passes
 * itself as the ItemCallback to follow toggles, and accept ignores items for any other user. The
 * static bindFeedStats only queues downloads of the same cover, avatar and thing image URLs.
 */
package app.feed.profile;

import app.parser.ActivityParser;
import app.api.request.FancyApi;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed.FeedHost;
import app.feed2.FlagUpdater;
import app.feed2.ItemCallback;
import app.settings.EditProfileFragment;
import app.ui.util.AppPreferences;
import app.ui.util.ImageViewLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.CardFeedView;
import com.zallavia.app.widgets.styled.StyledProperty;

public class FeaturedProfileFeedView extends CardFeedView implements ItemCallback {
	public FancyImageView coverImage;
	public FancyImageView userImage;
	public FancyTextView nameText;
	public FancyTextView locationText;
	public FancyTextView bioText;
	public FancyFollowButton followButton;
	/**
	 * Four fixed thumbnail slots filled from the user's things; slots with no thing are hidden.
	 */
	public FancyImageView[] images;
	/**
	 * User id of the bound item, set in setItem; accept acts only on items with this id.
	 */
	public int typeId;

	public FeaturedProfileFeedView(Context context, int type, LayoutInflater factory) {
		super(context, type, factory, R.layout.featured_profile_feed_item);

		// All child views are looked up once here from the inflated content.
		View content = getContentView();
		coverImage = (FancyImageView) content.findViewById(R.id.featured_profile_feed_cover_image);
        userImage = (FancyImageView) content.findViewById(R.id.featured_profile_feed_user_image);
        nameText = (FancyTextView) content.findViewById(R.id.featured_profile_feed_name);
        locationText = (FancyTextView) content.findViewById(R.id.featured_profile_feed_location);
        bioText = (FancyTextView) content.findViewById(R.id.featured_profile_feed_bio);

        images = new FancyImageView[4];
        images[0] = (FancyImageView) content.findViewById(R.id.featured_profile_feed_image0);
        images[1] = (FancyImageView) content.findViewById(R.id.featured_profile_feed_image1);
        images[2] = (FancyImageView) content.findViewById(R.id.featured_profile_feed_image2);
        images[3] = (FancyImageView) content.findViewById(R.id.featured_profile_feed_image3);

        followButton = (FancyFollowButton) content.findViewById(R.id.timeline_profile_feed_follow_btn);
    }

    /**
     * Queues the cover, the avatar and the smaller of the thing count and four thing images; e.g.
     * 7 things queue 4 images and 2 things queue 2.
     */
    public static void bindFeedStats(FancyApi.ResponseMap item) {
        ImageLoader.queueDownload(UserParser.getCoverImageUrl(item));
        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(item));
        int count = UserParser.getThingCount(item);

        for (int i = 0; i < count && i < 4; i++) {
            FancyApi.ResponseMap e = UserParser.getThingAt(item, i);
            ImageLoader.queueDownload(StoreItemHelper.getImageUrl(e));
        }
    }

	@Override
	public void accept(final FancyApi.ResponseMap item) {
        // Items for a different user are ignored, so they never restyle this card.
        if (typeId != UserParser.getUserId(item)) {
            return;
        }

        boolean isPrivate = UserParser.isPrivateUser(item);
        boolean isFollowing = UserParser.isFollowing(item);
        AppPreferences settings = AppPreferences.getInstance(getContext());
        // On the user's own profile the button gets state 5, and a click opens the edit profile
        // screen instead of following.
        if (settings != null && settings.getUserId() == UserParser.getUserId(item)) {
            this.followButton.setButtonState(5, true);
            this.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = FeaturedProfileFeedView.this.getContext();
                    context.startActivity(FancyWrapperActivity.newIntent(context, EditProfileFragment.class));
                }
            });

        } else if (isFollowing) {
            // When already following, a click disables the button and requests an unfollow,
            // passing this view as the callback.
            this.followButton.setButtonState(1, true);
            this.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeaturedProfileFeedView.this.followButton.setEnabled(false);
                    UserParser.toggleFollow(FeaturedProfileFeedView.this.getContext(), item, false, FeaturedProfileFeedView.this);
                }
            });
        } else if (isPrivate) {
            // A private user who is not followed gets state 2 and no click handler; the following
            // check comes first.
            this.followButton.setButtonState(2, false);
            this.followButton.setOnClickListener(null);
        } else {
            // Otherwise the button gets state 0, and a click disables it and requests a follow.
            this.followButton.setButtonState(0, true);
            this.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeaturedProfileFeedView.this.followButton.setEnabled(false);
                    UserParser.toggleFollow(FeaturedProfileFeedView.this.getContext(), item, true, FeaturedProfileFeedView.this);
                }
            });
        }
	}

	@Override
    public void reloadImages(ImageViewLoader loader) {
        loader.load(coverImage);
        loader.load(userImage);
    }
	
	@Override
    public void resetImages(ImageViewLoader loader) {
        loader.recycle(coverImage);
        loader.recycle(userImage);
    }

	@Override
    public void setItem(FeedHost host, FancyApi.ResponseMap item, ImageViewLoader loader) {
        getResources();
        // typeId is set before the accept call at the end, which drops items whose user id does
        // not match.
        typeId = UserParser.getUserId(item);
        FlagUpdater.followingUpdater.update(item);

        // One listener opens the profile from the cover, avatar or name, passing the avatar view
        // along.
        View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityParser.openProfile(host.getActivity(), item, userImage);
            }
        };

        loader.loadImage(coverImage, UserParser.getCoverImageUrl(item));
        coverImage.setOnClickListener(profileClickListener);
        
        loader.loadImage(userImage, UserParser.getOriginalOrImageUrl(item));
        userImage.setOnClickListener(profileClickListener);
        
        nameText.setText(UserParser.getFullname(item));
        nameText.setOnClickListener(profileClickListener);
        // Location is read straight from the map; a null item gives no text.
        locationText.setText(item == null ? null : (String) item.get("location"));
        bioText.setText(UserParser.getBioText(item));

        Activity activity = host.getActivity();
        int count = UserParser.getThingCount(item);
        // Slots below the thing count show that thing, and the rest are reset and made invisible
        // so they keep their space; e.g. 2 things fill slots 0 and 1 and hide 2 and 3.
        for (int i = 0; i < images.length; i++) {
            final FancyImageView image = images[i];
            if (i < count) {
            	final FancyApi.ResponseMap e = UserParser.getThingAt(item, i);
                image.setVisibility(View.VISIBLE);
                image.setImageUrl(StoreItemHelper.getImageUrl(e));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	Intent intent = ActivityParser.newThingIntent(activity, e, -1, null);
                        // On Lollipop and later the thumbnail gets a per-thing transition name,
                        // and the thing screen opens with a shared-element transition from it;
                        // older versions start the intent plainly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            String tname = "thing_image_transition_" + StoreItemHelper.getThingId(e);
                            image.setTransitionName(tname);
                            androidx.core.app.ActivityOptionsCompat loptions = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, image, tname);
                            androidx.core.content.ContextCompat.startActivity(activity, intent, loptions.toBundle());
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                });
            } else {
                image.reset();
                image.setVisibility(View.INVISIBLE);
            }
        }

        // Ends by setting up the follow button for this user.
        accept(item);
	}

	@Override
    public void setRoundedCorner(int cornerSize) {
		StyledProperty style = new StyledProperty();
		style.border.cornerRadiusTopLeft = cornerSize;
		style.border.cornerRadiusTopRight = cornerSize;
		coverImage.setStyle(style);

		style = new StyledProperty();
		style.border.cornerRadiusBottomLeft = cornerSize;
		style.border.cornerRadiusBottomRight = cornerSize;
		followButton.setStyle(style);
    }
}
