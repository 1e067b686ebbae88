/*
 * Opens a user's profile in a wrapper activity when a preview row is clicked, passing the stored
 * id as user_id.
 */
package app.invite.contacts;

import android.content.Intent;
import android.view.View;

import app.feed.ProfileFragment;

import com.zallavia.app.common.FancyWrapperActivity;

public class UserClickListener implements View.OnClickListener {
    
    public final FindFriendsFragment fragment;
    public final int userId;
    
    public UserClickListener(FindFriendsFragment fragment, int userId) {
        this.fragment= fragment;
        this.userId = userId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = FancyWrapperActivity.newIntent(fragment.getActivity(), ProfileFragment.class);
        // The id is fixed when the listener is created at bind time.
        intent.putExtra("user_id", userId);
        fragment.startActivity(intent);
    }
    
}
