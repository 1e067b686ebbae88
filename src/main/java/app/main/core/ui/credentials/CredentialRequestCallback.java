package app.main.core.ui.credentials;

import android.content.IntentSender;

import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.zallavia.app.activities.entrance.EntranceActivity;

/**
 * Answer to the entrance's request for a saved credential: signs in with it, or lets the user
 * pick one (request 201, read in onActivityResult). Nothing happens when none is saved.
 */
public class CredentialRequestCallback implements ResultCallback<CredentialRequestResult> {
    public final EntranceActivity activity;

    public CredentialRequestCallback(EntranceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(CredentialRequestResult result) {
        Status status = result.getStatus();
        if (status.isSuccess()) {
            EntranceActivity.handleCredentialFor(activity, result.getCredential());
        } else if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, 201);
            } catch (IntentSender.SendIntentException ignore) {
            }
        }
    }
}
