/*
 * Item callback that, once accepted, puts the given follow button into state 0 with the true flag;
 * UserFeedFragment.follow supplies it.
 */
package app.activity.feed;

import app.feed2.ItemCallback;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.widgets.FancyFollowButton;

public class UnfollowCallback
implements ItemCallback {
    
    public UnfollowCallback(UserFeedFragment fragment,  FancyFollowButton button) {
        this.button = button;
    }

    public final FancyFollowButton button;
    
    @Override
    public void
    accept(ResponseMap item) {
        button.setButtonState(0, true);
    }
}
