/*
 * Reports a request's outcome on a ShowSomeoneDialog. Error, result and cancel each hide the
 * dialog's progress. An error toasts the given message, a result toasts the sent message and
 * dismisses the dialog, and a cancel does nothing more. Toasts are skipped when the dialog has no
 * activity.
 */
package app.search;

import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.R;

/**
 * Reports the outcome of a request to the user and closes the dialog on success.
 */
public class EmailRequestCallback implements ApiListener {
    
    public final ShowSomeoneDialog dialog;
    
    public EmailRequestCallback(ShowSomeoneDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onError(String errorMessage) {
        if(dialog.activity != null) {
            Toast.makeText(dialog.activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
        dialog.hideProgress();

    }
    
    @Override
    public void onResult(ResponseMap responseData) {
        if(dialog.activity != null) {
            Toast.makeText(dialog.activity, R.string.dialog_forgot_password_msg_sent,
                    Toast.LENGTH_SHORT).show();
        }
        dialog.hideProgress();
        // Only success dismisses; after an error or cancel the dialog stays open.
        dialog.dismissDialog();
    }
    
    @Override
    public void onCancel() {
        dialog.hideProgress();
    }
    
}
