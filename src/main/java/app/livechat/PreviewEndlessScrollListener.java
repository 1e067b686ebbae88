/*
 * Loads the next page of messages for a LiveChatFragment when its list nears the end. It uses the
 * fragment's cursor and sortOrder, and ReplayChatPollCallback handles the answer.
 */
package app.livechat;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.request.FancyApi;
import app.data.EventParser;

public class PreviewEndlessScrollListener extends EndlessScrollListener {

    public final LiveChatFragment fragment;

    public PreviewEndlessScrollListener(LiveChatFragment fragment, int visibleThreshold, LinearLayoutManager layoutManager) {
        super(visibleThreshold, layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int page) {
        // No request is made while the cursor is null.
        if (fragment.cursor == null) {
            return;
        }
        long eventId = EventParser.getEventId(fragment.chat);
        // hasMore is set before the request, and the callback hides the footer on any outcome.
        fragment.adapter.hasMore = true;
        fragment.adapter.notifyDataSetChanged();
        new FancyApi.LiveChatMessages(fragment.getContext(), eventId, fragment.sortOrder, -1, fragment.cursor).start(new ReplayChatPollCallback(fragment));

    }
}
