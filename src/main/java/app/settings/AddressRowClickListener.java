/*
 * Opens the per-address action chooser when an address row is tapped. It builds a
 * StyledChooserDialog whose items carry Integer keys and hands each pick to an
 * AddressActionListener, which reads this listener's fragment and address.
 */
package app.settings;

import android.app.Activity;
import android.view.View;

import app.api.request.FancyApi;
import app.data.AddressHelper;

import com.zallavia.app.widgets.SelectableArrayAdapter;
import com.zallavia.app.widgets.styled.StyledChooserDialog;

public class AddressRowClickListener implements View.OnClickListener {
  public final AddressListFragment fragment;
  public final Activity activity;
  public final FancyApi.ResponseMap address;

  public AddressRowClickListener(AddressListFragment af, Activity activity,
                                 FancyApi.ResponseMap address) {
    this.fragment = af;
    this.activity = activity;
    this.address = address;
  }

  @Override
  public void onClick(View view) {
    StyledChooserDialog<Integer, String> dialog = new StyledChooserDialog<>(activity);
    dialog.setDialogTitle(fragment.getString(2131755923));
    AddressActionListener listener = new AddressActionListener(this, dialog);
    // The default address offers no "set as default" action
    if (AddressHelper.isDefault(address)) {
      // Keys 1 and 2 keep the same meaning as in the full list, so AddressActionListener still
      // edits or deletes even though key 0 is absent.
      dialog.setAdapterWithSingle(new SelectableArrayAdapter<>(activity,
          new Integer[]{1, 2}, new String[]{
              fragment.getString(2131755326),
              fragment.getString(2131755325)
          }), listener, false);
    } else {
      // Non-default addresses get all three keys, with 0 (set as default) listed first.
      dialog.setAdapterWithSingle(new SelectableArrayAdapter<>(activity,
          new Integer[]{0, 1, 2}, new String[]{
              fragment.getString(2131755959),
              fragment.getString(2131755326),
              fragment.getString(2131755325)
          }), listener, false);
    }
    // The tapped row view is passed to show.
    dialog.show(view);
  }
}
