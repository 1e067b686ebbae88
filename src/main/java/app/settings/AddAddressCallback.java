/*
 * Reacts to the add-address dialog. A chosen result reloads the address list, and either outcome
 * clears the fragment's addressTask so its add button can open a new dialog.
 */
package app.settings;

import app.api.request.FancyApi;
import app.search.ResultCallback;

public class AddAddressCallback implements ResultCallback {
  public final AddressListFragment fragment;

  public AddAddressCallback(AddressListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(FancyApi.ResponseMap selectedResult) {
    fragment.requestData(false, 0, false);
    fragment.addressTask = null;
  }

  @Override
  public void onComplete() {
    fragment.addressTask = null;
  }
}
