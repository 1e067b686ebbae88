/*
 * When the sign-in dialog is dismissed, clears the entrance activity's signInDialog field, but
 * only if that field still refers to the callback's dialog.
 */
package app.search;

import android.content.DialogInterface;

import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.activities.entrance.SignInCallback;

public class EntranceDismissListener implements DialogInterface.OnDismissListener {

    public EntranceDismissListener(SignInDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cast requires the holder's listener to be a SignInCallback; any other type throws
        // ClassCastException here.
        SignInCallback callback = (SignInCallback)holder.listener;
        EntranceActivity entrance = callback.activity;
        // The identity check keeps a newer dialog stored on the activity from being cleared by an
        // older one's dismissal.
        if (entrance.signInDialog == callback.dialog) {
            entrance.signInDialog = null;
        }
    }

    public final SignInDialog holder;
}
