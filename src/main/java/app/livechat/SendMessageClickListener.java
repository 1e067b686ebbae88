/*
 * Posts the typed text to the live chat when the send button is tapped. With a reply target set,
 * it posts a reply to that message and SendReplyCallback handles the answer. Otherwise it posts a
 * top-level message handled by SendMessageCallback. Each send also records an analytics event with
 * the chat id, plus the reply id for replies.
 */
package app.livechat;

import android.view.View;

import app.api.request.FancyApi;
import app.data.EventParser;

public class SendMessageClickListener implements View.OnClickListener{
    public final LiveChatFragment2 fragment;

    public SendMessageClickListener(LiveChatFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String message = fragment.messageInput.getText().toString();
        if (fragment.adapter.replyTarget != null) {
            long eventId = EventParser.getEventId(fragment.liveChat);
            long replyToId = EventParser.getEventIdValue(fragment.adapter.replyTarget);
            new FancyApi.PostLiveChatMessage(fragment.getContext(), eventId, replyToId, message).start(new SendReplyCallback(fragment));
            fragment.sendAnalytics("Send Live Chat Message", "chat id", eventId, "reply to", replyToId);
        } else {
            long eventId = EventParser.getEventId(fragment.liveChat);
            new FancyApi.PostLiveChatMessage(fragment.getContext(), eventId, message).start(new SendMessageCallback(fragment));
            fragment.sendAnalytics("Send Live Chat Message", "chat id", eventId);
        }

    }
}
