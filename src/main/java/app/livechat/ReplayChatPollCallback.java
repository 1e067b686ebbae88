/*
 * Appends a page of older messages to a LiveChatFragment's adapter, the same way ChatPollCallback
 * does for LiveChatFragment2, and hides the loading footer on success, error or cancel.
 */
package app.livechat;

import app.api.request.FancyApi;

public class ReplayChatPollCallback implements FancyApi.ApiListener {
    public final LiveChatFragment fragment;

    public ReplayChatPollCallback(LiveChatFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onError(String s) {
        fragment.adapter.hideLoadingFooter();
    }

    @Override
    public void onCancel() {
        fragment.adapter.hideLoadingFooter();
    }

    @Override
    public void onResult(FancyApi.ResponseMap map) {
        fragment.adapter.hideLoadingFooter();
        FancyApi.ResultList messages = map.getList("messages");
        long time = map.getLong("timestamp");
        String cursor = (String)map.get("cursor");
        // A page with no cursor is dropped when no cursor is held either.
        if (fragment.cursor == null && cursor == null) {
            return;
        }
        // A cursor equal to the current one means the page was already added, so it is skipped to
        // avoid duplicates.
        if (fragment.cursor != null && fragment.cursor.equals(cursor)) {
            return;
        } else {
            // The timestamp and cursors advance before the messages are appended.
            fragment.timestamp = time;
            fragment.cursor = (String)map.get("cursor");
            fragment.topCursor = (String)map.get("top_cursor");
            fragment.adapter.addRootItems(messages);
        }
    }
}
