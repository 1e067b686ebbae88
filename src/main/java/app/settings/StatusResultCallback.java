package app.settings;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * The fragment argument is not kept; the status is only read.
 */
public class StatusResultCallback implements ResultCallback<Status> {
    public StatusResultCallback(EditProfileFragment fragment) {
        // EMPTY
    }

    @Override
    public void onResult(Status result) {
        result.isSuccess();
    }
}
