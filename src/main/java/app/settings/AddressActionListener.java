/*
 * Maps the pick made in an address row's chooser dialog to an AddressListFragment action on that
 * row's address: key 0 sets it as default, key 1 edits it, key 2 deletes it, and any other key
 * only dismisses the dialog.
 */
package app.settings;

import com.zallavia.app.widgets.styled.StyledChooserDialog;

public class AddressActionListener implements StyledChooserDialog.OnSingleChosenListener {
  public final AddressRowClickListener rowListener;
  public final StyledChooserDialog dialog;

  public AddressActionListener(AddressRowClickListener listener,
                               StyledChooserDialog styledChooserDialog) {
    rowListener = listener;
    dialog = styledChooserDialog;
  }

  @Override
  public void onChosen(Object chosen, CharSequence title, Object selected) {
    // The keys are the Integer ids that AddressRowClickListener put into the adapter, so the order
    // of labels on screen does not change the action.
    Integer which = (Integer)chosen;
    String text = (String)selected;
    if (which == 0) {
      AddressListFragment.setDefaultAddress(rowListener.fragment, dialog, rowListener.address);
    } else if (which == 1) {
      AddressListFragment.editAddress(rowListener.fragment, dialog, rowListener.address);
    } else if (which == 2) {
      AddressListFragment.deleteAddress(rowListener.fragment, dialog, rowListener.address);
    } else {
      dialog.dismiss();
    }
  }
}
