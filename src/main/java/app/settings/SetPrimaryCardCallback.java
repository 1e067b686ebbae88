/*
 * Completes a make-primary card request. Success closes the spinner dialog and reloads the card
 * list with the same arguments that the add-card result uses; an error closes the dialog and
 * toasts the message.
 */
package app.settings;

import android.widget.Toast;

import app.api.request.FancyApi;

import com.zallavia.app.widgets.styled.StyledDialog;

public class SetPrimaryCardCallback implements FancyApi.ApiListener {
  public final CardListFragment fragment;
  public final StyledDialog dialog;

  public SetPrimaryCardCallback(CardListFragment cardListFragment, StyledDialog styledDialog) {
    this.fragment = cardListFragment;
    this.dialog = styledDialog;
  }

  @Override
  public void onResult(FancyApi.ResponseMap data) {
    dialog.dismiss();
    fragment.requestData(false, 2, false);
  }

  @Override
  public void onError(String message) {
    dialog.dismiss();
    Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onCancel() {

  }
}
