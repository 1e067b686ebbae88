/*
 * Toggles following for one user in the find-friends preview. A signed-out user is sent to the
 * entrance screen. For a signed-in user, the opposite of the current flag is sent through the
 * fragment's loader.
 */
package app.invite.contacts;

import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;

import android.content.Intent;
import android.view.View;

import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.widgets.FancyFollowButton;

public class FollowClickListener implements View.OnClickListener {
    
    public final FindFriendsFragment fragment;
    public final ResponseMap user;
    public final FancyFollowButton button;
    
    public FollowClickListener(FindFriendsFragment fragment, ResponseMap user, FancyFollowButton button) {
        this.fragment = fragment;
        this.user = user;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // A null user makes the click do nothing.
        if (user != null) {
            if (!fragment.session.isLoggedIn()) {
                fragment.startActivity(new Intent(fragment.getActivity(), EntranceActivity.class));
            } else {
                // toggle the follow state; the button stays disabled until the request finishes
                boolean following = UserParser.isFollowing(user);
                // Passes -1 where FriendsFeedFragment passes a row index, so the user is picked
                // only by id.
                fragment.loader.setFollowing(-1, UserParser.getUserId(user), !following);
                button.setEnabled(false);
            }
        }
    }
}
