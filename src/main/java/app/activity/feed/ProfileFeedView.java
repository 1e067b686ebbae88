/*
 * Renders one card about an activity that targets a single user. It shows a title built from actor
 * and target names, the user's cover and picture, name, follower count, private and verified
 * badges, and a follow button. setItem stores the user id, runs the following updater on the user
 * map, binds every view and then calls accept with that same map. accept is also the ItemCallback
 * entry point: it ignores maps whose user id differs from the stored one, and otherwise sets the
 * follow button's visibility, state and click action.
 */
package app.activity.feed;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.feed.FeedHost;
import app.feed2.FlagUpdater;
import app.feed2.ItemCallback;
import app.ui.util.AppPreferences;
import app.ui.util.ClickableColorSpan;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;
import app.parser.ActivityParser;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

public class ProfileFeedView extends FeedCardBaseView implements ItemCallback {

    public FancyImageView titleImage;
    public FancyTextView titleText;
    public FancyImageView coverImage;
    public FancyImageView userImage;
    public View privateIcon;
    public View verifiedIcon;
    public FancyTextView userName;
    public FancyTextView followerText;
    public FancyFollowButton followButton;
    
    /**
     * Id of the user bound by the last setItem. accept compares against it to drop maps for any
     * other user.
     */
    public int userId;

    public ProfileFeedView(Activity activity, int feedType, LayoutInflater inflater) {
        super(activity, feedType, inflater, 2131492900);
        View v = getContentView();
        titleImage = (FancyImageView) v.findViewById(R.id.activity_feed_title_image);
        
        titleText = (FancyTextView) v.findViewById(R.id.activity_feed_title_text);
        titleText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
        
        coverImage = (FancyImageView) v.findViewById(R.id.activity_feed_profile_cover_image);
        userImage = (FancyImageView) v.findViewById(R.id.activity_feed_profile_user_image);
        privateIcon = v.findViewById(R.id.activity_feed_profile_icon_private);
        verifiedIcon = v.findViewById(R.id.activity_feed_profile_icon_verified);
        userName = (FancyTextView) v.findViewById(R.id.activity_feed_profile_user_name);
        followerText = (FancyTextView) v.findViewById(R.id.activity_feed_profile_follower_text);
        followButton = (FancyFollowButton) v.findViewById(R.id.activity_feed_profile_follow_btn);
    }

    /**
     * Queues the actor picture plus the target user's cover and picture, the same URLs that
     * setItem later loads.
     */
    public static void prefetchImages(ResponseMap item) {
        ResponseMap actor = ActivityParser.getActor(item);
        ResponseMap u = ActivityParser.getTargetUser(item);
        ImageLoader.queueDownload(UserParser.getImageUrlOrOriginal(actor));
        ImageLoader.queueDownload(UserParser.getCoverImageUrl(u));
        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(u));
    }
    
    @Override
    public void accept(ResponseMap item) {
        // Example: after setItem has bound user 42, a map for user 7 returns here with no change,
        // and only a map for user 42 updates the button.
        if (userId != UserParser.getUserId(item)) return;

        boolean publicUser = !UserParser.isPrivateUser(item);
        boolean followingAll = UserParser.isFollowing(item);
        AppPreferences pref = AppPreferences.getInstance(getContext());
        // A null preferences instance counts as not the current user, so the button is still
        // shown.
        boolean isCurrentUser = pref != null && pref.getUserId() == UserParser.getUserId(item); 
        // Checked first, so the current user never gets a button even when the following flag is
        // set. Otherwise a followed user gets state 1 and a tap unfollows. A public user not yet
        // followed gets state 0 and a tap follows. A private user not followed gets state 2, with
        // false as the second argument and no click action.
        if (isCurrentUser) {
            followButton.setVisibility(View.GONE);
        } else if (followingAll) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setButtonState(1, 
                    true, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ProfileFeedView handler = ProfileFeedView.this;
                        // The button is disabled before the toggle starts. This view is passed as
                        // the handler, and it implements ItemCallback.
                        handler.followButton.setEnabled(false);
                        UserParser.toggleFollow(handler.getContext(), item, false, handler);
                    }
                });
        } else {
            if (publicUser) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setButtonState(0, 
                        true, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ProfileFeedView handler = ProfileFeedView.this;
                        handler.followButton.setEnabled(false);
                        UserParser.toggleFollow(handler.getContext(), item, true, handler);
                    }
                });
            } else {
                followButton.setVisibility(View.VISIBLE);
                followButton.setButtonState(2, false);
            }
        }
    }
    
    @Override
    public void reloadImages(ImageViewLoader imageLoader) {
        // Reloads the same three image views that resetImages recycles and setItem binds.
        imageLoader.load(titleImage);
        imageLoader.load(coverImage);
        imageLoader.load(userImage);
    }

    @Override
    public void resetImages(ImageViewLoader imageLoader) {
        imageLoader.recycle(titleImage);
        imageLoader.recycle(coverImage);
        imageLoader.recycle(userImage);
    }
    
    

    @Override
    public void setItem(final FeedHost host, final ResponseMap item, ImageViewLoader imageLoader) {
        final Resources res = getResources();
        
        final ResponseMap actor = ActivityParser.getActor(item);
        final ResponseMap u = ActivityParser.getTargetUser(item);
        // Stored before the accept(u) call at the end, so that call's id check passes for this
        // user.
        this.userId = UserParser.getUserId(u);
        // Runs before any follow state is read, so accept at the end sees the map after the
        // update.
        FlagUpdater.followingUpdater.update(u);
        
        View.OnClickListener onTitleClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                ActivityParser.openProfile(host.getActivity(), actor, titleImage);
            }
        };
        
        View.OnClickListener onUserClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                ActivityParser.openProfile(host.getActivity(), u, userImage);
            }
        };
        
        imageLoader.loadImage(titleImage, UserParser.getImageUrlOrOriginal(actor));
        titleImage.setOnClickListener(onTitleClickListener);
        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(actor));
        
        // The format is used for every activity type. Placeholder 1 holds actor names that open
        // the actor's profile, and placeholder 2 holds target names that open the target user's
        // profile.
        String titleFormat = res.getString(2131755103);
        SpannableStringBuilder title = ViewUtils.replaceNumberedPlaceholder(
                  titleFormat, 1, buildItemsText(ActivityParser.getActorItems(item), true, onTitleClickListener));
        ViewUtils.replaceNumberedPlaceholder(title, 2, buildItemsText(ActivityParser.getTargetItems(item), false, onUserClickListener));
        titleText.setText(title);
        
        imageLoader.loadImage(coverImage, UserParser.getCoverImageUrl(u));
        // Cover, picture and name share onUserClickListener, so each of them opens the same target
        // profile.
        coverImage.setOnClickListener(onUserClickListener);
        
        imageLoader.loadImage(userImage, UserParser.getOriginalOrImageUrl(u));
        userImage.setOnClickListener(onUserClickListener);
        
        userName.setText(UserParser.getFullname(u));
        userName.setOnClickListener(onUserClickListener);

        // A null user shows zero followers. The count picks the plural form and is also passed as
        // both format arguments.
        int numFollowers = u == null ? 0 : u.getInt("num_followers");
        followerText.setText(res.getQuantityString(2131623937, numFollowers, numFollowers, numFollowers));
        
        boolean isPrivate = UserParser.isPrivateUser(u);
        privateIcon.setVisibility(isPrivate ? View.VISIBLE: View.GONE);
        
        // A null user is treated as not verified.
        boolean isVerified = u == null ? false : u.getBoolean("is_verified");
        verifiedIcon.setVisibility(isVerified ? View.VISIBLE: View.GONE);
        
        // Sets the follow button from the same map. The id check passes because userId was just
        // read from it.
        accept(u);
    }
}
