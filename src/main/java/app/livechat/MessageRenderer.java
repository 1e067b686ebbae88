/*
 * Turns a page of users for a countdown fragment into rows appended to its attendee list. Each row
 * shows the user's image, full name and username, and opens that user's profile when tapped. It
 * also has a follow button handled by ToggleFollowClickListener, except on the current user's row.
 * The received list also replaces fragment.messages.
 */
package app.livechat;

import android.view.View;

import app.api.request.FancyApi;
import app.data.UserParser;
import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

public class MessageRenderer implements FancyApi.PagedListener<Long> {
    public final LiveChatCountdownFragment fragment;

    public MessageRenderer(LiveChatCountdownFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public void onError(String error) {

    }


    @Override
    public void onResult(FancyApi.ResultList list, FancyApi.PageCursors<Long> pagination) {
        fragment.messages = list;
        // attendeeList is not cleared here, so each result appends its rows after any already
        // shown.
        for(int ii =0; ii<list.size(); ii++){
            FancyApi.ResponseMap item = list.get(ii);
            View root = fragment.inflater.inflate(R.layout.fancy_follow_list_item, null);
            FancyImageView authorIcon = root.findViewById(R.id.list_item_icon);
            authorIcon.setImageUrl(UserParser.getOriginalOrImageUrl(item));
            FancyTextView authorName = root.findViewById(androidx.core.R.id.text);
            authorName.setText(UserParser.getFullname(item));
            FancyTextView userName = root.findViewById(R.id.subtext);
            userName.setText(UserParser.getUsername(item));
            View viewButton = root.findViewById(R.id.view_root);
            FancyFollowButton followButton = root.findViewById(R.id.btn_follow);
            // The follow button is hidden on the current user's own row; otherwise its state
            // starts at 1 when already following and 0 when not.
            if (UserParser.isCurrentUser(item, fragment.getContext())) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followButton.setButtonState(UserParser.isFollowing(item) ? 1 : 0, true);
                followButton.setOnClickListener(new ToggleFollowClickListener(fragment, item, followButton));
            }
            // The row index is stored as the view tag, but the click listener uses the captured
            // item.
            viewButton.setTag(ii);
            viewButton.setOnClickListener(new OpenUserClickListener(fragment,item));
            fragment.attendeeList.addView(root);

        }

    }

    @Override
    public void onCancel() {

    }

}
