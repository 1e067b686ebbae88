/*
 * Receives the chat-info result for the countdown screen. Every outcome dismisses the fragment's
 * spinner. A success fills the header, start date and subscription state, then wires the notify
 * and profile buttons. It then replaces any running countdown with a new one-second Timer driving
 * CountdownTask.
 */
package app.livechat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;

import app.api.request.FancyApi;
import app.data.EventParser;

public class LiveChatCountdownCallback implements FancyApi.ApiListener {
    public final LiveChatCountdownFragment fragment;
    public final long liveChatId;

    public LiveChatCountdownCallback(LiveChatCountdownFragment fragment, long liveChatId) {
        this.fragment = fragment;
        this.liveChatId = liveChatId;
    }

    @Override
    public void onCancel() {
        fragment.hideSpinner();
    }

    @Override
    public void onError(String message) {
        fragment.hideSpinner();
    }

    @Override
    public void onResult(FancyApi.ResponseMap response) {
        fragment.hideSpinner();
        fragment.chat = response;

        fragment.coverImage.setImageUrl(EventParser.getHostCoverImage(fragment.chat));
        fragment.hostImage.setImageUrl(response == null? null : (String) response.get("host_image"));
        fragment.hostName.setText(EventParser.getHostName(fragment.chat));
        fragment.tagline.setText(EventParser.getTagline(fragment.chat));

        Calendar startDate = EventParser.getStartDate(fragment.chat);
        // The pattern gives the full month name, a two-digit day, "@", a two-digit 12-hour hour
        // and the AM/PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd @ hh a");
        fragment.startDateText.setText(formatter.format(startDate.getTime()));
        // A null response counts as not subscribed. updateNotifyButton must run after the flag is
        // set so the button text matches it.
        fragment.subscribed = response == null ? false : response.getBoolean("subscribed");
        fragment.updateNotifyButton();
        fragment.notifyButton.setOnClickListener(new ChatSubscribeClickListener(fragment, response));

        fragment.profileButton.setOnClickListener(new OpenHostClickListener(fragment));

        CountdownTask task = new CountdownTask(fragment, response);
        // Cancelling the previous timer keeps a single countdown running if the info arrives more
        // than once.
        if (fragment.countdownTimer != null) {
            fragment.countdownTimer.cancel();
        }
        // After onDestroy nothing would cancel a new timer, so none is started.
        if (fragment.isAdded()) {
            fragment.countdownTimer = new Timer();
            // The first tick comes after 1 second, and later ticks follow every second.
            fragment.countdownTimer.schedule(task, 1000L, 1000L);
        }

        fragment.sendAnalytics("View Live Chat", "chat id", liveChatId);
    }
}
