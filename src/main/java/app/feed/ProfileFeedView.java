package app.feed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.feed2.FlagUpdater;
import app.feed2.ItemCallback;
import app.ui.util.ImageViewLoader;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.CardFeedView;
import com.zallavia.app.widgets.styled.StyledProperty;

/**
 * Feed card for a user profile, showing the cover, avatar, name, follower count and follow button.
 * accept reapplies follow state when the item changes.
 */
public class ProfileFeedView extends CardFeedView implements ItemCallback {

    public FancyImageView coverImage;
    public FancyTextView followerCountText;
    public FancyFollowButton followButton;
    public FancyImageView userImage;
    public FancyTextView userNameText;
    /**
     * Id of the user currently bound. Cards are reused, so accept drops updates for any other
     * user.
     */
    public int boundItemId;

    public ProfileFeedView(Context context, int feedViewStyle, LayoutInflater inflater) {
        super(context, feedViewStyle, inflater, 2131493102);

        View contentView = this.getContentView();
        this.coverImage = (FancyImageView) contentView.findViewById(R.id.profile_feed_view_cover_image);
        this.userImage = (FancyImageView) contentView.findViewById(R.id.profile_feed_view_user_image);
        this.userNameText = (FancyTextView) contentView.findViewById(R.id.profile_feed_view_user_name);
        this.followerCountText = (FancyTextView) contentView.findViewById(R.id.profile_feed_view_follower_count);
        this.followButton = (FancyFollowButton) contentView.findViewById(R.id.profile_feed_view_follow_btn);

    }

    /**
     * The three fire helpers are identical; only the action code passed differs.
     */
    public static void fireCoverAction(ProfileFeedView view, int action, Object item) {
        view.fireActionEvent(action, item);
    }

    public static void fireUserAction(ProfileFeedView view, int action, Object item) {
        view.fireActionEvent(action, item);
    }

    public static void fireFollowAction(ProfileFeedView view, int action, Object item) {
        view.fireActionEvent(action, item);
    }

    /**
     * Queues cover and avatar downloads before a card binds the item.
     */
    public static void prefetchImages(ResponseMap item) {
        String coverImageUrl = UserParser.getCoverImageUrl(item);
        String userImageUrl = UserParser.getOriginalOrImageUrl(item);
        ImageLoader.queueDownload(coverImageUrl);
        ImageLoader.queueDownload(userImageUrl);
    }

    public ImageView getCoverImageView() {
        return coverImage;
    }

    public FancyFollowButton getFollowButton() {
        return followButton;
    }

    public ImageView getUserImageView() {
        return userImage;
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

    public void setFollowingButtonEnabled(boolean isEnabled) {
        followButton.setEnabled(isEnabled);
    }

    @Override
    public void setItem(FeedViewHolder holder, final ResponseMap item, ImageViewLoader loader) {
        Resources res = getResources();

        // Must be set before accept runs below, or accept would discard this item as stale.
        boundItemId = UserParser.getUserId(item);
        FlagUpdater.followingUpdater.update(item);

        // The cover, avatar and name share one listener, which always fires action 0.
        View.OnClickListener onClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fireCoverAction(ProfileFeedView.this, 0, item);
            }
        };

        String cover_url = UserParser.getCoverImageUrl(item);
        loader.loadImage(this.coverImage, cover_url);
        this.coverImage.setOnClickListener(onClickHandler);

        String user_image_url = UserParser.getOriginalOrImageUrl(item);
        loader.loadImage(this.userImage, user_image_url);
        this.userImage.setOnClickListener(onClickHandler);

        String fullName = UserParser.getFullname(item);
        this.userNameText.setText(fullName);
        this.userNameText.setOnClickListener(onClickHandler);

        // A null item shows 0. The count is read from the num_following key.
        int num_followers = 0;
        if (item != null) {
            num_followers = item.getInt("num_following");
        }

        // The first count picks the plural form; the other two fill the format arguments. For
        // example, 1 selects the singular string.
        String followerCount = res.getQuantityString(2131623937, num_followers, num_followers, num_followers);
        this.followerCountText.setText(followerCount);

        this.accept(item);
    }

    @Override
    public void setRoundedCorner(int radius) {
        StyledProperty styleClone = new StyledProperty();
        // Only the top corners of the cover are rounded; the follow button takes the bottom
        // corners.
        styleClone.border.cornerRadiusTopRight = styleClone.border.cornerRadiusTopLeft = radius;
        this.coverImage.setStyle(styleClone);
        this.followButton.setBottomCorner(radius);
    }

    @Override
    public void accept(final ResponseMap item) {
        // Skips updates for a user other than the one bound.
        if (boundItemId != UserParser.getUserId(item)) {
            return;
        }
        final boolean following = UserParser.isFollowing(item);
        boolean isPrivate = UserParser.isPrivateUser(item);
        FancyFollowButton followBtn = this.followButton;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow state is captured when accept runs. An existing follow fires action
                // 2, otherwise action 1.
                if (following) {
                    fireUserAction(ProfileFeedView.this, 2, item);
                } else {
                    fireFollowAction(ProfileFeedView.this, 1, item);
                }
            }
        };
        // Button state 1 means following, 2 means a private user not followed, and 0 covers
        // everything else.
        followBtn.setButtonState(following ? 1 : (isPrivate ? 2 : 0), true, onClickListener);
    }
}
