/*
 * Renders one row of a user list: a main image, a title and subtitle whose order can flip, and a
 * follow button. setItem decides whether the follow button applies, which it does not on the
 * viewer's own row. It also decides whether the row is in invite mode, then hands off to bindUser,
 * which fills the labels and button from the user map. Taps on the row or button are raised
 * through fireActionEvent with numeric codes, and the button's look comes from the state number
 * passed to setButtonState.
 */
package app.invite.contacts;

import app.api.request.FancyApi;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.feed.FeedHost;
import app.ui.util.ImageViewLoader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.feed.TableFeedView;
import com.zallavia.app.widgets.feed.ItemFeedFragment;

public class UserTableItemView extends TableFeedView
{
    /**
     * Records the current child order of userLayout so setReversed can skip the rebuild when
     * nothing changes.
     */
    public boolean reversed = false;

    public final TextView titleView;
    public final TextView subtitleView;
    public final FancyFollowButton followButton;
    public final LinearLayout userLayout;

    public UserTableItemView(Context context, LayoutInflater inflater)
    {
        super(context, null, inflater, 2131493213);

        final View content = getContentView();
        content.setBackgroundColor(Color.WHITE);

        super.setMainImageView((FancyImageView)content.findViewById(R.id.list_item_icon));
        titleView = (TextView)content.findViewById(android.R.id.text1);
        subtitleView = (TextView)content.findViewById(android.R.id.text2);
        followButton = (FancyFollowButton)content.findViewById(R.id.user_button);
        userLayout = (LinearLayout)content.findViewById(R.id.user_layout);
    }

    private void setButtonVisible(boolean visible)
    {
        followButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // swaps the order of the title and subtitle inside the user layout
    private void setReversed(boolean reverse)
    {
        // Rebuilds only on a change; removing all children first keeps each view added once.
        if (reversed != reverse) {
            userLayout.removeAllViews();
            if (reverse) {
                userLayout.addView(subtitleView);
                userLayout.addView(titleView);
            } else {
                userLayout.addView(titleView);
                userLayout.addView(subtitleView);
            }
            reversed = reverse;
        }
    }

    // sellers show their logo when they have one
    @Override
    public String getMainImageUrl(FancyApi.ResponseMap item) {
        if (UserParser.isSeller(item)) {
            if (item != null) {
                String logoUrl = (String) item.get("logo_url");
                // A null or whitespace-only logo falls back to the user's original-or-image URL.
                if (logoUrl == null || logoUrl.trim().length() == 0) {
                    logoUrl = UserParser.getOriginalOrImageUrl(item);
                }
                return logoUrl;
            } else {
                return null;
            }
        } else {
            return UserParser.getOriginalOrImageUrl(item);
        }
    }
    @Override
    public void setItem(FeedHost host, FancyApi.ResponseMap item, ImageViewLoader loader)
    {
        final int userId = UserParser.getUserId(item);
        // Hides the follow button on the viewer's own row.
        final boolean showFollow = host.getMyUserId() != userId;

        // host must also be an ItemFeedFragment or this cast throws. Feed type 100 switches the row to
        // invite mode.
        bindUser(
            item,
            showFollow,
            ((ItemFeedFragment) host).getFeedType() == 100);
    }
    public void setButtonEnabled(boolean enabled)
    {
        followButton.setEnabled(enabled);
    }

    public void bindUser(
        final FancyApi.ResponseMap userMap,
        boolean showFollowButton,
        boolean showInvite
    ) {
        final int userId = UserParser.getUserId(userMap);

        if (showInvite) {
            final boolean isInvited = userMap.getBoolean("invited");
            final boolean isInviting = userMap.getBoolean("inviting");

            // In invite mode the button is enabled only while the user is neither invited nor
            // inviting, and it shows state 4 once invited and 3 otherwise. The title is the name
            // and the subtitle is hidden.
            final boolean buttonEnabled = !isInvited && !isInviting;
            final int buttonState = isInvited ? 4 : 3;

            setLabels((String)userMap.get("name"), null);
            setButtonVisible(true);

            final View.OnClickListener buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fireActionEvent(0);
                }
            };
            followButton.setButtonState(buttonState, buttonEnabled, buttonListener);

        } else {
            // In normal mode, tapping the row raises action 2 with the user id captured at bind
            // time.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fireActionEvent(2, Integer.valueOf(userId));
                }
            });

            final boolean isSeller = userMap.getBoolean("is_uploader");
            if (isSeller) {
                String sellerName = (String) userMap.get("fullname");
                // An empty or missing full name falls back to the username; a blank but non-empty
                // name is kept.
                if (sellerName == null || sellerName.length() == 0) {
                    sellerName = (String)userMap.get("username");
                }
                // Sellers have the fixed resource text placed above the name by flipping the
                // order.
                setReversed(true);
                setLabels(sellerName, getResources().getString(2131756153));
            } else {
                setReversed(false);
                // A null username hides the subtitle through setLabels.
                setLabels((String) userMap.get("fullname"), (String) userMap.get("username"));
            }

            // Order matters: following is tested before is_private, so a followed private user
            // gets the enabled state 1 button. An unfollowed private user gets a disabled state 2
            // button with no click listener.
            if (!showFollowButton) {
                setButtonVisible(false);
            } else if (userMap.getBoolean("following")) {
                setButtonVisible(true);
                final View.OnClickListener buttonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fireActionEvent(1);
                    }
                };
                followButton.setButtonState(1, true, buttonListener);
            } else if (userMap.getBoolean("is_private")) {
                setButtonVisible(true);
                followButton.setButtonState(2, false, null);
            } else {
                setButtonVisible(true);
                final View.OnClickListener buttonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fireActionEvent(1);
                    }
                };
                followButton.setButtonState(0, true, buttonListener);
            }
        }
    }
    public final void setLabels(CharSequence title, CharSequence subTitle) {
        titleView.setText(title);
        // Only null hides the subtitle; an empty string keeps it visible but blank.
        if (subTitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subTitle);
        }
    }

    public static void openUserProfile(FancyApi.ResponseMap user)
    {
        // Only queues a download of the user's image URL; no screen is started here.
        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(user));
    }
}
