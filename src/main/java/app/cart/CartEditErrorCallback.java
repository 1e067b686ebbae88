package app.cart;

import android.widget.Toast;

import app.api.request.FancyApi;

import com.zallavia.app.activities.payment.UnifiedCartEditActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

/**
 * Success and error both finish the edit through refreshCartOf with both flags false; an error also
 * shows its message as a toast. Cancel does nothing.
 */
public class CartEditErrorCallback implements FancyApi.ApiListener {
    public final UnifiedCartEditActivity activity;
    public final FullScreenProgressDialog progressDialog;
    public CartEditErrorCallback(UnifiedCartEditActivity activity, FullScreenProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResult(FancyApi.ResponseMap result) {
        UnifiedCartEditActivity.refreshCartOf(activity, progressDialog, false, false);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        UnifiedCartEditActivity.refreshCartOf(activity, progressDialog, false, false);
    }

    @Override
    public void onCancel() {
    }
}
