/*
 * After a reply is posted, resets the input, inserts the returned comment and leaves reply mode by
 * clearing replyTarget and rebuilding the list.
 */
package app.livechat;

import app.api.request.FancyApi;

public class SendReplyCallback implements FancyApi.ApiListener {
    public final LiveChatFragment2 fragment;

    public SendReplyCallback(LiveChatFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(FancyApi.ResponseMap result) {
        LiveChatFragment2.resetInput(fragment);
        fragment.adapter.insertComment(result, true);
        // replyTarget is cleared only on success, so after an error the same reply can be sent
        // again.
        fragment.adapter.replyTarget = null;
        fragment.adapter.rebuildVisibleItems();
    }
}
