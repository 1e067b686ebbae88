/*
 * Runs on a Timer thread and ticks once per scheduled run. Each run computes the time left until
 * the chat's start. Once the start has passed, it opens the live chat screen and finishes the
 * countdown activity. Otherwise it formats days, hours, minutes and seconds into eight digits and
 * posts them to the UI thread, because views cannot be touched from the timer thread.
 */
package app.livechat;

import android.content.Intent;

import app.api.request.FancyApi;
import app.data.EventParser;

import com.zallavia.app.common.FancyLightWrapperActivity;

import java.util.Calendar;
import java.util.TimerTask;

public class CountdownTask extends TimerTask {
    public final LiveChatCountdownFragment fragment;
    public final FancyApi.ResponseMap liveChat;

    public CountdownTask(LiveChatCountdownFragment fragment, FancyApi.ResponseMap liveChat) {
        this.fragment = fragment;
        this.liveChat = liveChat;
    }

    @Override
    public void run() {
        LiveChatCountdownFragment self = fragment;
        FancyApi.ResponseMap item = liveChat;

        Calendar currentDate = Calendar.getInstance();

        long diff = EventParser.getStartDate(item).getTimeInMillis() - currentDate.getTimeInMillis();
        // The remaining time is truncated to whole seconds.
        diff /= 1000;

        // A negative difference means the start time has passed. The intent carries the id of the
        // fragment's chat.
        if(diff < 0) {
            Intent intent = FancyLightWrapperActivity.newIntent(self.getActivity(), LiveChatFragment2.class);
            intent.putExtra("livechat_id", EventParser.getEventId(self.chat));
            self.startActivity(intent);
            self.getActivity().finish();
        } else {
            // Each unit is peeled off the remaining seconds. For example, 93784 s gives 1 day
            // (86400), leaving 7384; that gives 2 h (7200), leaving 184; that gives 3 min, leaving
            // 4 s. The result is "01020304".
            int diffDays = (int) (diff / (24 * 60 * 60));
            diff -= diffDays * (24 * 60 * 60);
            int diffHours = (int) (diff / (60 * 60));
            diff -= diffHours * (60 * 60);
            int diffMinutes = (int) (diff / 60);
            diff -= diffMinutes * 60;
            int diffSeconds = (int) diff;

            // Days are capped at 99 so they fit the two day digits. Each field is zero-padded to
            // two characters.
            String countdownText = String.format("%02d%02d%02d%02d", Math.min(diffDays, 99), diffHours, diffMinutes, diffSeconds);
            self.getActivity().runOnUiThread(new CountdownDigitsUpdater(self, countdownText));
        }
    }
}
