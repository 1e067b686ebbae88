/*
 * Handles the answer to a subscribe request. Success sets the fragment's subscribed flag,
 * refreshes the notify button and records an analytics event with the stored event id; errors and
 * cancels are ignored.
 */
package app.livechat;

import app.api.request.FancyApi;

public class SubscribeLiveChatCallback implements FancyApi.ApiListener {
    public final long eventId;
    public final LiveChatCountdownFragment fragment;

    public SubscribeLiveChatCallback(LiveChatCountdownFragment fragment, long eventId){
        this.fragment = fragment;
        this.eventId = eventId;
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(FancyApi.ResponseMap map) {
        fragment.subscribed = true;
        fragment.updateNotifyButton();
        fragment.sendAnalytics("Subscribe to Live Chat", "chat id", eventId);

    }
}
