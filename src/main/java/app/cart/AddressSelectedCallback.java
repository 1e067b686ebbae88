/*
 * Relays an address choice to the checkout activity. Picking a result submits its "address_id"
 * field with no follow-up callback, and completion closes the activity.
 */
package app.cart;

import app.api.request.FancyApi.ResponseMap;
import app.search.ResultCallback;

import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;

public class AddressSelectedCallback implements ResultCallback {
    public final UnifiedCheckoutActivity activity;

    public AddressSelectedCallback(UnifiedCheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(ResponseMap result) {
        activity.submitFieldWithCallback("address_id", Integer.valueOf(result.getInt("address_id")), null);
    }

    @Override
    public void onComplete() {
        activity.finish();
    }
}
