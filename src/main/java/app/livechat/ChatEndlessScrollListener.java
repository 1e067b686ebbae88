/*
 * Loads the next page of older chat messages for LiveChatFragment2 when its list nears the end. It
 * uses the fragment's paging cursor and sort order, and ChatPollCallback handles the response.
 */
package app.livechat;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.request.FancyApi;
import app.data.EventParser;

public class ChatEndlessScrollListener extends EndlessScrollListener {

    public final LiveChatFragment2 fragment;

    public ChatEndlessScrollListener(LiveChatFragment2 fragment, int visibleThreshold, LinearLayoutManager layoutManager) {
        super(visibleThreshold, layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int page) {
        // A null cursor means no further page is known, so no request is made.
        if (fragment.cursor == null) {
            return;
        }
        long eventId = EventParser.getEventId(fragment.liveChat);
        // hasMore is raised before the request starts, and ChatPollCallback calls
        // hideLoadingFooter on every outcome.
        fragment.adapter.hasMore = true;
        fragment.adapter.notifyDataSetChanged();
        new FancyApi.LiveChatMessages(fragment.getContext(), eventId, fragment.order, -1, fragment.cursor).start(new ChatPollCallback(fragment));

    }
}
