/*
 * Toggles following a user from a row's follow button, setting the button at once and again when
 * the server answers.
 */
package app.livechat;

import android.view.View;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.feed2.ItemCallback;
import com.zallavia.app.widgets.FancyFollowButton;

public class ToggleFollowClickListener implements  View.OnClickListener{

    public final LiveChatCountdownFragment fragment;
    public final FancyApi.ResponseMap item;
    public final FancyFollowButton button;

    public ToggleFollowClickListener(LiveChatCountdownFragment fragment, FancyApi.ResponseMap item, FancyFollowButton button){
        this.fragment = fragment;
        this.item = item;
        this.button = button;
    }
    @Override
    public void onClick(View v) {
        // The requested state is the opposite of what the item holds now: 1 to follow, 0 to
        // unfollow.
        boolean willFollow = !UserParser.isFollowing(item);
        int newState = (willFollow ? 1 : 0);
        button.setButtonState(newState, true);
        // On completion the button is set again from the captured item's following flag; itemAfter
        // is not read.
        UserParser.toggleFollow(fragment.getContext(), item, willFollow, new ItemCallback() {
            @Override
            public void accept(FancyApi.ResponseMap itemAfter) {
                boolean isFollowing = UserParser.isFollowing(item);
                int finalState = (isFollowing ? 1 : 0);
                button.setButtonState(finalState, true);
            }
        });

    }
}
