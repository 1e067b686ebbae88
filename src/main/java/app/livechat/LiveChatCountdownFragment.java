/*
 * Shows a live chat that has not started yet. onCreateView finds the header views and the eight
 * countdown digit views. It opens a full-screen spinner and starts two requests: chat info goes to
 * LiveChatCountdownCallback, which fills the views and starts the countdown Timer, and attendees
 * go to MessageRenderer. The Timer is shared with that callback and is cancelled in onDestroy, so
 * the countdown task stops with the fragment. The subscribed flag drives the notify button's text
 * and colour.
 */
package app.livechat;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import app.api.request.FancyApi;
import app.ui.base.FancyFragment;

import java.util.Timer;

public class LiveChatCountdownFragment extends FancyFragment {

    public LayoutInflater inflater;
    public View rootView;
    /**
     * The chat response, set by LiveChatCountdownCallback and read by CountdownTask when it opens
     * the live chat screen.
     */
    public FancyApi.ResponseMap chat;
    public FancyApi.ResultList messages;
    public FullScreenProgressDialog progressDialog;

    public FancyImageView backButton;
    public FancyImageView coverImage;
    public FancyImageView hostImage;
    public FancyTextView hostName;
    public FancyTextView tagline;
    public FancyTextView profileButton;
    public FancyTextView startDateText;
    public FancyTextView notifyButton;
    public FancyTextView[] countdownDigits;
    /**
     * Set by the info callback; onDestroy cancels whatever timer is held here.
     */
    public Timer countdownTimer;
    public boolean subscribed = false;
    public LinearLayout attendeeList;

    /**
     * Reads the subscribed field, so callers set that flag first and then call this to bring the
     * button in line.
     */
    public final void updateNotifyButton() {
        if(subscribed) {
            notifyButton.setText("Subscribed");
            notifyButton.setTextColor(Color.parseColor("#9099a5"));
        } else {
            notifyButton.setText("Notify Me");
            notifyButton.setTextColor(Color.parseColor("#2184dc"));
        }
    }

    /**
     * Each info callback path calls this once. Clearing the field lets a later onCreateView open a
     * fresh dialog instead of reusing a dismissed one.
     */
    public void hideSpinner() {
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The layout is inflated with no parent.
        rootView = inflater.inflate(2131493025, null);
        if (rootView == null)
            return null;

        backButton = (FancyImageView) rootView.findViewById(R.id.btn_back);
        coverImage = (FancyImageView) rootView.findViewById(R.id.image_cover);
        hostImage = (FancyImageView) rootView.findViewById(R.id.host_image);
        hostName = (FancyTextView) rootView.findViewById(R.id.host_name);
        tagline = (FancyTextView) rootView.findViewById(R.id.tagline);
        profileButton = (FancyTextView) rootView.findViewById(R.id.btn_view_profile);
        startDateText = (FancyTextView) rootView.findViewById(R.id.start_date);
        notifyButton = (FancyTextView) rootView.findViewById(R.id.btn_notify);

        // The order is day, day, hour, hour, minute, minute, second, second, which matches the
        // eight-character string CountdownTask builds.
        countdownDigits = new FancyTextView[8];
        countdownDigits[0] = (FancyTextView) rootView.findViewById(R.id.count_day1);
        countdownDigits[1] = (FancyTextView) rootView.findViewById(R.id.count_day2);
        countdownDigits[2] = (FancyTextView) rootView.findViewById(R.id.count_hour1);
        countdownDigits[3] = (FancyTextView) rootView.findViewById(R.id.count_hour2);
        countdownDigits[4] = (FancyTextView) rootView.findViewById(R.id.count_minute1);
        countdownDigits[5] = (FancyTextView) rootView.findViewById(R.id.count_minute2);
        countdownDigits[6] = (FancyTextView) rootView.findViewById(R.id.count_second1);
        countdownDigits[7] = (FancyTextView) rootView.findViewById(R.id.count_second2);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        attendeeList = (LinearLayout) rootView.findViewById(R.id.list_attendee);
        // The chat id must come in the fragment arguments under "livechat_id"; it is used for both
        // requests below.
        long liveChatId = getArguments().getLong("livechat_id");

        // A dialog is opened only if none is held, so repeated view creation does not stack
        // spinners.
        if (progressDialog == null) {
            progressDialog = FullScreenProgressDialog.show(getActivity());
        }

        // Both requests are started together and finish independently.
        new FancyApi.LiveChatInfo(getContext(), liveChatId).start(new LiveChatCountdownCallback(this, liveChatId));
        new FancyApi.LiveChatAttendees(getContext(), liveChatId).start(new MessageRenderer(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
