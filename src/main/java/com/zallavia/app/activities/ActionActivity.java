/*
 * Carries out one action sent from a wearable notification: it either marks a thing as fancyd or
 * posts a typed reply as a comment, then shows how that went. onCreate reads the action name from
 * the intent and puts up a loading spinner. The request waits until onConnected, because both
 * requests need the connected client from getGoogleApiClient. Each request's listener hides the
 * spinner and shows the done button with a result caption. On success it also clears the
 * notification that started the action.
 */
package com.zallavia.app.activities;

import android.os.Bundle;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.network.ThingProvider;
import com.zallavia.app.service.WearableService;
import android.util.Log;
import com.zallavia.app.wearable.WearableClient;
import com.zallavia.app.widgets.ActionButton;
import com.zallavia.app.widgets.FancyTextView;

public class ActionActivity extends FancyWearableActivity {

    private static final String TAG = "ActionActivity";

    /**
     * Key used to read the reply text from the RemoteInput results bundle when the action is a
     * comment.
     */
    public static final String EXTRA_COMMENT =	"com.zallavia.app.comment";

    /**
     * Action name taken from the launching intent in onCreate and matched case-insensitively in
     * onConnected; a null or unknown value makes onConnected finish the activity.
     */
    private String action;

    private View mSpinner;
    private ImageView mBackgroundView;

    private ActionButton mDoneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.action);

        mBackgroundView = (ImageView)findViewById(R.id.background);
        mSpinner = findViewById(R.id.spinner);

        mDoneBtn = (ActionButton)findViewById(R.id.btn_done);
        // The done button only closes the activity, and it stays hidden until a session listener
        // reports success or failure.
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDoneBtn.setVisibility(View.GONE);

        action = getIntent().getStringExtra("action");

        Log.v(TAG, "extras " + getIntent().getExtras());

        // The spinner shows the buying message for every action, including fancy and comment.
        showLoadingSpinner(R.string.message_in_buying);
    }

    /**
     * Sets the spinner label to the given string resource in a 26sp custom font and makes the
     * spinner visible.
     */
    private void showLoadingSpinner(int message_id) {
        FancyTextView tv = (FancyTextView)findViewById(R.id.spinner_text);
        tv.setText(message_id);
        tv.setFontName("gothamrnd-medium");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        mSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // A missing thing_id extra falls back to 0.
        if ("fancy".equalsIgnoreCase(action)) {
            long thingId = getIntent().getLongExtra("thing_id", 0);
            WearableClient.getInstance().setFancyd(getGoogleApiClient(), thingId, true, ThingProvider.FeedType.SINGLE, 0, null, new WearableClient.OnSessionListener<Boolean>() {

                @Override
                public void onSessionCompleted(WearableClient.Session session,
                		Boolean result, String cursor) {
                	ActionActivity.this.mSpinner.setVisibility(View.GONE);
                    ActionActivity.this.mDoneBtn.setCaption(R.string.action_button_fancyd);
                    ActionActivity.this.mDoneBtn.setVisibility(View.VISIBLE);
                    // A noti_id of 0, the default when the extra is absent, means there is no
                    // notification to clear; otherwise the notification is cancelled here and
                    // WearableService runs its delete intent for the same id.
                    int noti_id = ActionActivity.this.getIntent().getIntExtra("noti_id", 0);
                    if (noti_id != 0) {
                        NotificationManagerCompat.from(ActionActivity.this).cancel(noti_id);
                        WearableService.runDeleteIntent(ActionActivity.this, noti_id);
                    }
                }

                @Override
                public void onSessionFailed(WearableClient.Session session) {
                	ActionActivity.this.mSpinner.setVisibility(View.GONE);
                    ActionActivity.this.mDoneBtn.setCaption(R.string.failed);
                    ActionActivity.this.mDoneBtn.setVisibility(View.VISIBLE);
                }
            });
        } else if ("comment".equalsIgnoreCase(action)) {
            long thingId = getIntent().getLongExtra("thing_id", 0);
            // The reply arrives through RemoteInput, so the comment text is taken from the
            // intent's results bundle under EXTRA_COMMENT.
            Bundle b = RemoteInput.getResultsFromIntent(getIntent());
            Log.v(TAG, "remoteinput " + b);
            String comment = b.getString(EXTRA_COMMENT);
            WearableClient.getInstance().addComment(getGoogleApiClient(), thingId, comment, new WearableClient.OnSessionListener<Boolean>() {

                @Override
                public void onSessionCompleted(WearableClient.Session session,
                		Boolean result, String cursor) {
                    ActionActivity.this.mSpinner.setVisibility(View.GONE);
                    ActionActivity.this.mDoneBtn.setCaption(R.string.success);
                    ActionActivity.this.mDoneBtn.setVisibility(View.VISIBLE);

                    int noti_id = ActionActivity.this.getIntent().getIntExtra("noti_id", 0);
                    if (noti_id != 0) {
                        NotificationManagerCompat.from(ActionActivity.this).cancel(noti_id);
                        WearableService.runDeleteIntent(ActionActivity.this, noti_id);
                    }
                }

                // Failure leaves the notification in place; only the caption differs from the
                // success path.
                @Override
                public void onSessionFailed(WearableClient.Session session) {
                    ActionActivity.this.mSpinner.setVisibility(View.GONE);
                    ActionActivity.this.mDoneBtn.setCaption(R.string.failed);
                    ActionActivity.this.mDoneBtn.setVisibility(View.VISIBLE);
                }
            });

        } else {
            // A missing or unknown action leaves nothing to do, so the activity closes at once.
            finish();
        }
    }



}
