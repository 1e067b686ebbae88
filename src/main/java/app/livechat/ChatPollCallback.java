/*
 * Handles a page of older messages requested by ChatEndlessScrollListener. It hides the loading
 * footer on every outcome and appends new root items to the fragment's adapter.
 */
package app.livechat;

import app.api.request.FancyApi;

public class ChatPollCallback implements FancyApi.ApiListener {
    public final LiveChatFragment2 fragment;

    public ChatPollCallback(LiveChatFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onError(String message) {
        fragment.adapter.hideLoadingFooter();

    }

    @Override
    public void onCancel() {
        fragment.adapter.hideLoadingFooter();
    }

    @Override
    public void onResult(FancyApi.ResponseMap result) {
        fragment.adapter.hideLoadingFooter();
        FancyApi.ResultList messages = result.getList("messages");
        long time = result.getLong("timestamp");
        String cursor = (String)result.get("cursor");
        // If both cursors are null, no paging was ever set up and none came back, so the page is
        // ignored.
        if (fragment.cursor == null && cursor == null) {
            return;
        }
        // An unchanged cursor means the same page came back again, so it is skipped rather than
        // appended twice.
        if (fragment.cursor != null && fragment.cursor.equals(cursor)) {
            return;
        } else {
            // The timestamp and both cursors advance before addRootItems, so the next onLoadMore
            // asks for the page after this one.
            fragment.lastTimestamp = time;
            fragment.cursor = (String)result.get("cursor");
            fragment.topCursor = (String)result.get("top_cursor");
            fragment.adapter.addRootItems(messages);
        }
    }
}
