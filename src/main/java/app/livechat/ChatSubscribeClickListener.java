/*
 * Toggles the user's subscription to a live chat event. The fragment's subscribed flag picks
 * unsubscribe or subscribe, and the matching callback updates that flag and the notify button when
 * the server answers.
 */
package app.livechat;

import android.view.View;

import app.api.request.FancyApi;
import app.data.EventParser;

public class ChatSubscribeClickListener implements View.OnClickListener{
    public final LiveChatCountdownFragment fragment;
    public final FancyApi.ResponseMap item;

    public ChatSubscribeClickListener(LiveChatCountdownFragment fragment, FancyApi.ResponseMap item){
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The event id comes from the item captured at construction, not from the fragment.
        long eventId = EventParser.getEventId(item);
        if (fragment.subscribed) {
            new FancyApi.UnsubscribeLiveChat(fragment.getContext(), eventId).start(new SubscribeCallback(fragment));
        } else {
            new FancyApi.SubscribeLiveChat(fragment.getContext(), eventId).start(new SubscribeLiveChatCallback(fragment, eventId));
        }
    }
}
