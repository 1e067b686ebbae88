/*
 * Routes a pick from a card row's chooser to CardListFragment: key 0 makes the card primary, key 1
 * deletes it, and any other key only dismisses the dialog.
 */
package app.settings;

import com.zallavia.app.widgets.styled.StyledChooserDialog;

public class CardActionListener implements StyledChooserDialog.OnSingleChosenListener {
  public final CardRowClickListener rowListener;
  public final StyledChooserDialog dialog;

  public CardActionListener(CardRowClickListener listener, StyledChooserDialog styledChooserDialog) {
    rowListener = listener;
    dialog = styledChooserDialog;
  }

  @Override
  public void onChosen(Object chosen, CharSequence title, Object selected) {
    // Both static actions receive this dialog so they can show its spinner and let their result
    // callbacks dismiss it.
    Integer which = (Integer)chosen;
    String text = (String)selected;
    if (which == 0) {
      CardListFragment.setPrimaryCard(rowListener.cardList, dialog, rowListener.card);
    } else if (which == 1) {
      CardListFragment.deleteCard(rowListener.cardList, dialog, rowListener.card);
    } else {
      dialog.dismiss();
    }
  }
}
