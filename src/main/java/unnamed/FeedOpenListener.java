/*
 * Opens a friends feed screen for the user shown by a ProfileFragment. The id picks the feed type
 * (0 or 1) and the title string. When requireOwnProfile is true, the action is limited to the
 * viewer's own profile. Both branches read the fragment's user and build a FancyWrapperActivity
 * intent for FriendsFeedFragment carrying the user id, feed type, a tablet flag and a title. They
 * then start it from the fragment's activity. Nothing happens when the fragment's user is null.
 */
package unnamed;

import app.data.UserProfile;
import app.feed.ProfileFragment;
import app.invite.contacts.FriendsFeedFragment;

import app.ui.util.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zallavia.app.common.FancyWrapperActivity;

public final class FeedOpenListener implements View.OnClickListener {
    // Selects which of the merged click actions this listener performs.
    public final int id;
    public final Object target;
    /**
     * When true, clicks do nothing unless ProfileFragment.isMyProfile() returns true.
     */
    public final boolean requireOwnProfile;

    public FeedOpenListener(int id, Object target, boolean requireOwnProfile) {
        this.id = id;
        this.target = target;
        this.requireOwnProfile = requireOwnProfile;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                throw null;
            }
            if (!this.requireOwnProfile || ((ProfileFragment) this.target).isMyProfile()) {
                UserProfile user = ((ProfileFragment) this.target).user;
                if (user != null) {
                    int userId = user.getUserId();
                    Activity activity = ((ProfileFragment) this.target).getActivity();
                    Intent newIntent = FancyWrapperActivity.newIntent(activity, FriendsFeedFragment.class);
                    newIntent.putExtra("feedid", userId);
                    newIntent.putExtra("feedtype", 1);
                    // table_type is 1 when DeviceUtils.isTablet() reports a tablet and 0
                    // otherwise.
                    newIntent.putExtra("table_type", DeviceUtils.isTablet() ? 1 : 0);
                    newIntent.putExtra("title", activity.getString(2131755795));
                    activity.startActivity(newIntent);
                }
            }
            return;
        }
        // Id 0 uses the same gate as id 1, written as an early return.
        if (this.requireOwnProfile && !((ProfileFragment) this.target).isMyProfile()) {
            return;
        }
        UserProfile user = ((ProfileFragment) this.target).user;
        if (user != null) {
            int userId = user.getUserId();
            Activity activity = ((ProfileFragment) this.target).getActivity();
            Intent newIntent = FancyWrapperActivity.newIntent(activity, FriendsFeedFragment.class);
            newIntent.putExtra("feedid", userId);
            newIntent.putExtra("feedtype", 0);
            newIntent.putExtra("table_type", DeviceUtils.isTablet() ? 1 : 0);
            newIntent.putExtra("title", activity.getString(2131755794));
            activity.startActivity(newIntent);
        }
    }
}
