/*
 * Moves keyboard focus to the card holder name field as soon as the add-card dialog appears, so
 * typing can start there.
 */
package app.search;

import android.content.DialogInterface;

public class FocusOnShowListener implements DialogInterface.OnShowListener {
  public final AddCardDialog form;

  public FocusOnShowListener(AddCardDialog form) {
    this.form = form;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    form.holderNameField.requestFocus();
  }
}
