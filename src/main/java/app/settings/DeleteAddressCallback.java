/*
 * Finishes an address delete started from the chooser. Success closes the spinner dialog and
 * reloads the address list; an error closes the dialog and shows the server message in a long
 * toast.
 */
package app.settings;

import android.app.Activity;
import android.widget.Toast;

import app.api.request.FancyApi;

import com.zallavia.app.widgets.styled.StyledDialog;

public class DeleteAddressCallback implements FancyApi.ApiListener {
    public final AddressListFragment fragment;
    public final StyledDialog dialog;
    public final Activity activity;

    public DeleteAddressCallback(AddressListFragment fragment, StyledDialog dialog, Activity activity) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onResult(FancyApi.ResponseMap data) {
        this.dialog.dismiss();
        this.fragment.requestData(false, 0, false);
    }

    @Override
    public void onError(String message) {
        this.dialog.dismiss();
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancel does not dismiss the dialog.
     */
    @Override
    public void onCancel() {
    }
}
