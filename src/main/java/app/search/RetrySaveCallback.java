/*
 * Follows the DeleteAddress run for an edited address: on success it sets addressId to 0 and calls
 * submit, so the address is saved again as new; on error it hides the spinner and shows a long
 * toast.
 */
package app.search;

import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

public class RetrySaveCallback implements ApiListener {
    public final AddressDialog owner;

    public RetrySaveCallback(AddressDialog owner) {
        this.owner = owner;
    }

    public void onResult(ResponseMap result) {
        // The result is not read; only the reset matters, so later presses take the direct submit
        // path.
        owner.addressId = 0;
        owner.submit();
    }

    public void onError(String error) {
        owner.dialog.hideSpinner();
        Toast.makeText(owner.activity, error, Toast.LENGTH_LONG).show();
    }

    public void onCancel() {
    }
}
