/*
 * Reloads the address list once the edit dialog reports a saved result; completing without a
 * result does nothing.
 */
package app.settings;

import app.api.request.FancyApi;
import app.search.ResultCallback;

public class EditAddressCallback implements ResultCallback {
  public final AddressListFragment fragment;

  public EditAddressCallback(AddressListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(FancyApi.ResponseMap selectedResult) {
    fragment.requestData(false, 0, false);
  }

  @Override
  public void onComplete() {

  }
}
