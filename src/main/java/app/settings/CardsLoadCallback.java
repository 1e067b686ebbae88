/*
 * Handles the address list fetched before adding a card. It picks one address for
 * CardListFragment.primaryCard and then opens the add-card dialog.
 */
package app.settings;

import app.api.request.FancyApi;
import app.data.AddressHelper;

public class CardsLoadCallback implements FancyApi.PagedListener<Long> {
  public final CardListFragment fragment;

  public CardsLoadCallback(CardListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onError(String message) {
    // An error still opens the dialog, just without an address; a cancel only hides the spinner.
    fragment.hideSpinner();
    fragment.startAddCard();
  }

  @Override
  public void onResult(FancyApi.ResultList result,
                       FancyApi.PageCursors<Long> cursors) {
    fragment.hideSpinner();
    // The first default address wins. If none is default, the first address is used, and an empty
    // list leaves primaryCard null.
    for (int i = 0; i < result.size(); i++) {
      FancyApi.ResponseMap address = result.get(i);
      if (AddressHelper.isDefault(address)) {
        fragment.primaryCard = address;
        break;
      }
    }
    if (fragment.primaryCard == null && result.size() > 0) {
      fragment.primaryCard = result.get(0);
    }
    fragment.startAddCard();
  }

  @Override
  public void onCancel() {
    fragment.hideSpinner();
  }
}
