/*
 * Handles the action buttons of a ProfileFragment, with id choosing the action. Ids 0 and 1 both
 * toggle following: they read whether the profile_action_following layout is visible and pass the
 * opposite to ProfileFragment.setFollowState. Id 2 opens the shown user's page, id 3 opens
 * InviteFriendsFragment in FancyWrapperActivity and id 4 opens settings. The fragment starts each
 * of these launches. Other ids throw.
 */
package unnamed;

import app.data.UserProfile;
import app.feed.ProfileFragment;
import app.invite.contacts.InviteFriendsFragment;

import app.parser.ActivityParser;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileActionListener implements View.OnClickListener {
    // Selects which of the merged click actions this listener performs.
    public final int id;
    public final Object target;

    public ProfileActionListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        if (id != 4) {
                            throw null;
                        }
                        Fragment fragment = (ProfileFragment) this.target;
                        fragment.startActivity(ActivityParser.newSettingsIntent(fragment.getActivity()));
                        return;
                    }
                    Fragment fragment = (ProfileFragment) this.target;
                    fragment.startActivity(FancyWrapperActivity.newIntent(fragment.getActivity(), InviteFriendsFragment.class));
                    return;
                }
                UserProfile user = ((ProfileFragment) this.target).user;
                // With a null user there is no id to open, so the click is ignored.
                if (user != null) {
                    int userId = user.getUserId();
                    Fragment fragment = (ProfileFragment) this.target;
                    FragmentActivity activity = fragment.getActivity();
                    UserProfile profile = ((ProfileFragment) this.target).user;
                    // The brand name is read through the delegate at index 19 of
                    // UserProfile.properties. Because user is read again here, a null profile
                    // passes null instead of failing.
                    fragment.startActivity(ActivityParser.newUserIntent(activity, userId, profile != null ? (String) profile.brandName.getValue(profile, UserProfile.properties[19]) : null));
                }
                return;
            }
            LinearLayout linearLayout = (LinearLayout) ((ProfileFragment) this.target).getViewById(R.id.profile_action_following);
            // Throws if the view lookup returned null, before setFollowState is reached.
            Intrinsics.checkExpressionValueIsNotNull(linearLayout, "profile_action_following");
            // When the following layout is VISIBLE this passes false. When it is INVISIBLE or GONE
            // it passes true.
            ProfileFragment.setFollowState((ProfileFragment) this.target, linearLayout.getVisibility() != View.VISIBLE);
            return;
        }
        LinearLayout linearLayout = (LinearLayout) ((ProfileFragment) this.target).getViewById(R.id.profile_action_following);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "profile_action_following");
        ProfileFragment.setFollowState((ProfileFragment) this.target, linearLayout.getVisibility() != View.VISIBLE);
    }
}
