/*
 * Reports the result of a paged cart-edit request to UnifiedCartEditActivity. The progress dialog
 * passed in is handed on to the refresh on success and dismissed directly on failure. Cancel
 * leaves everything unchanged.
 */
package app.cart;

import android.app.Activity;
import android.widget.Toast;

import app.api.request.FancyApi;

import com.zallavia.app.activities.payment.UnifiedCartEditActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

/**
 * Paged variant: success passes the result list to refreshCartWithLaterItems with both flags true,
 * ignoring cursors. Errors close the dialog and end with RESULT_FIRST_USER.
 */
public class CartEditSheetCallback implements FancyApi.PagedListener {
    public final UnifiedCartEditActivity activity;
    public final FullScreenProgressDialog progressDialog;

    public CartEditSheetCallback(UnifiedCartEditActivity activity, FullScreenProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResult(FancyApi.ResultList result, FancyApi.PageCursors cursors) {
        UnifiedCartEditActivity.refreshCartWithLaterItems(activity, progressDialog, true, true, result);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        activity.setResult(Activity.RESULT_FIRST_USER);
        activity.finish();
    }

    @Override
    public void onCancel() {
    }
}
