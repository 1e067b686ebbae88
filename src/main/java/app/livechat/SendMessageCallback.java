/*
 * After a top-level message is posted, resets the input and inserts the returned comment into the
 * adapter. Errors and cancels leave the typed text untouched.
 */
package app.livechat;

import app.api.request.FancyApi;

public class SendMessageCallback implements FancyApi.ApiListener {
    public final LiveChatFragment2 fragment;

    public SendMessageCallback(LiveChatFragment2 fragment){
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
    }
}
