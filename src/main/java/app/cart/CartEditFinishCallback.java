package app.cart;

import android.app.Activity;
import android.widget.Toast;

import app.api.request.FancyApi;

import com.zallavia.app.activities.payment.UnifiedCartEditActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

/**
 * Success completes the edit with the first flag true. Errors skip refreshCartOf: the dialog closes
 * and the activity ends with RESULT_FIRST_USER, separate from OK and canceled.
 */
public class CartEditFinishCallback implements FancyApi.ApiListener {
    public final UnifiedCartEditActivity activity;
    public final FullScreenProgressDialog progressDialog;

    public CartEditFinishCallback(UnifiedCartEditActivity activity, FullScreenProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }


    @Override
    public void onResult(FancyApi.ResponseMap r) {
        UnifiedCartEditActivity.refreshCartOf(activity, progressDialog, true, false);
    }

    @Override
    public void onError(String errorDescription) {
        Toast.makeText(activity, errorDescription, Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        activity.setResult(Activity.RESULT_FIRST_USER);
        activity.finish();
    }

    @Override
    public void onCancel() {
    }
}
