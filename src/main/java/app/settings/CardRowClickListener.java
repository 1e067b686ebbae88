/*
 * Opens the card action chooser for a tapped card row and passes each pick to a CardActionListener
 * bound to this listener's cardList and card.
 */
package app.settings;

import android.app.Activity;
import android.view.View;

import app.api.request.FancyApi;

import com.zallavia.app.widgets.SelectableArrayAdapter;
import com.zallavia.app.widgets.styled.StyledChooserDialog;

public class CardRowClickListener implements View.OnClickListener {
  public final CardListFragment cardList;
  public final Activity activity;
  public final FancyApi.ResponseMap card;

  public CardRowClickListener(CardListFragment cardList, Activity activity, FancyApi.ResponseMap card) {
    this.cardList = cardList;
    this.activity = activity;
    this.card = card;
  }

  @Override
  public void onClick(View view) {
    StyledChooserDialog<Integer, String> dialog = new StyledChooserDialog<>(activity);
    dialog.setDialogTitle(cardList.getString(2131755855));
    CardActionListener listener = new CardActionListener(this, dialog);
    // The primary card can only be removed
    if (card == null ? false : card.getBoolean("is_primary")) {
      // Only key 1 is offered here, which CardActionListener maps to delete.
      dialog.setAdapterWithSingle(new SelectableArrayAdapter<>(activity,
          new Integer[]{1}, new String[]{
              cardList.getString(2131755325)
          }), listener, false);
    } else {
      // Key 0 (make primary) is listed before key 1 (delete).
      dialog.setAdapterWithSingle(new SelectableArrayAdapter<>(activity,
          new Integer[]{0, 1}, new String[]{
              cardList.getString(2131756014),
              cardList.getString(2131755325)
          }), listener, false);
    }
    // Called without the tapped view, unlike AddressRowClickListener.
    dialog.show();
  }
}
