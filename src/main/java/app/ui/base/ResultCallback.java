package app.ui.base;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zallavia.app.widgets.FullScreenProgressDialog;

/**
 * Handles the result for owner: dismisses its progress dialog, stores the result's account only
 * when the result is a success, then runs callback.
 */
public class ResultCallback implements com.google.android.gms.common.api.ResultCallback<GoogleSignInResult>
{
    public final GoogleWalletHelper owner;
    public final Runnable callback;

    public ResultCallback(GoogleWalletHelper owner, Runnable callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(GoogleSignInResult result)
    {
        result.isSuccess();

        FullScreenProgressDialog progressDialog = owner.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the dialog is not dismissed again later.
            owner.progressDialog = null;
        }

        if (result.isSuccess()) {
            owner.signInAccount = result.getSignInAccount();
        }
        // Runs whether or not the result was a success.
        callback.run();
    }
}
