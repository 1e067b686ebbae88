/*
 * Completes the set-default address request. Success closes the spinner dialog, reloads the
 * address list and resets the shared ItemListCache; an error closes the dialog and shows the
 * message as a long toast.
 */
package app.settings;

import android.app.Activity;
import android.widget.Toast;

import app.api.request.FancyApi;
import app.feed2.ItemListCache;

import com.zallavia.app.widgets.styled.StyledDialog;

public class SaveAddressCallback implements FancyApi.ApiListener {
  public final AddressListFragment fragment;
  public final StyledDialog dialog;
  public final Activity activity;

  public SaveAddressCallback(AddressListFragment fragment,
                             StyledDialog styledDialog,
                             Activity activity) {
    this.fragment = fragment;
    dialog = styledDialog;
    this.activity = activity;
  }

  @Override
  public void onResult(FancyApi.ResponseMap data) {
    dialog.dismiss();
    fragment.requestData(false, 0, false);
    ItemListCache.instance.reset();
  }

  @Override
  public void onError(String message) {
    dialog.dismiss();
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Cancel does not dismiss the dialog.
   */
  @Override
  public void onCancel() {

  }
}
