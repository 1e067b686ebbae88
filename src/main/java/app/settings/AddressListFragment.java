/*
 * Shows the user's saved addresses as rows in a styled table with an add button below them, and
 * holds the static actions that the row chooser calls. The base fragment takes its paged request
 * from createLongRequest, and the result lands in addresses through onResponse. onDataReady then
 * rebuilds the table from it. A row click opens a chooser through AddressRowClickListener, and the
 * set-default, edit and delete helpers start a dialog or API call whose callback reloads the list
 * with requestData.
 */
package app.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.api.request.FancyApi;
import app.data.AddressHelper;
import app.search.AddressDialog;
import app.ui.base.BaseScrollFragment;
import app.ui.util.DeviceUtils;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledProperty;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableButtonRow;

public class AddressListFragment extends BaseScrollFragment {
  /**
   * Latest list returned by the address request; it is null until the first response, and while
   * null, onDataReady does nothing.
   */
  public FancyApi.ResultList addresses;
  public FancyApi.PagedRequest pendingRequest;
  /**
   * The open add-address dialog, or null; the add button opens a new one only while this is null,
   * and AddAddressCallback resets it.
   */
  public AddressDialog addressTask = null;

  /**
   * Dismisses the chooser before opening the edit dialog prefilled with the address; a null
   * address does nothing and leaves the chooser open.
   */
  public static void editAddress(AddressListFragment addressList, StyledDialog dialog,
                                 FancyApi.ResponseMap address) {
    if (address != null) {
      dialog.dismiss();
      FragmentActivity activity = addressList.getActivity();
      new AddressDialog(activity).show(address, new EditAddressCallback(addressList));
    }
  }

  /**
   * Keeps the chooser up with a spinner while the delete request for the address_id runs;
   * DeleteAddressCallback then dismisses it and either reloads the list or shows the error.
   */
  public static void deleteAddress(AddressListFragment addressList, StyledDialog dialog,
                                   FancyApi.ResponseMap address) {
    if (address != null) {
      dialog.showSpinner();
      FragmentActivity activity = addressList.getActivity();
      new FancyApi.DeleteAddress(activity, address.getInt("address_id"))
          .start(new DeleteAddressCallback(addressList, dialog, activity));
    }
  }

  @Override
  public String getActionBarTitle(Resources resources, Bundle bundle) {
    return resources.getString(2131755923);
  }

  @Override
  public boolean showSpinnerOnCreate() {
    return true;
  }

  @Override
  public void onResponse(FancyApi.ResultList response) {
    addresses = response;
  }

  @Override
  public void initViews() {
    StyledTable table = (StyledTable) findChildView(R.id.setting_list_table);
    table.setTitle(2131755961);
  }

  @Override
  public boolean isSwipeToActionEnabled() {
    return true;
  }

  @Override
  public FancyApi.PagedRequest createLongRequest() {
    // The request is kept in pendingRequest as well as returned to the caller.
    return pendingRequest = new FancyApi.AddressList(getActivity());
  }

  @Override
  public int getLayoutId() {
    return 2131493133;
  }

  @Override
  public void onDataReady() {
    if (addresses == null) {
      return;
    }

    FragmentActivity activity = getActivity();
    LayoutInflater inflater = getActivity().getLayoutInflater();
    StyledTable table = (StyledTable) findChildView(R.id.setting_list_table);
    // Clearing first keeps a reload from stacking a second copy of every row.
    table.removeAllRows();

    // An empty list shows a single message row and, unlike the filled case, no add button.
    if (addresses.size() == 0) {
      View view = inflater.inflate(2131493012, null);
      ((TextView)view.findViewById(android.R.id.text1)).setText(2131755960);
      view.setBackgroundResource(0);
      table.addRow(20000, view, true);
    } else {
      // Row ids start at 20000 and rise by one per address, and the add button takes the next id;
      // for example, two addresses use 20000 and 20001, and the button uses 20002.
      int rowId = 20000;
      for (int i = 0; i < addresses.size(); i++) {
        FancyApi.ResponseMap address = addresses.get(i);
        View view = inflater.inflate(2131493137, null);
        // The radio marker shows which address is the default; null entries show empty alias and
        // phone text.
        view.findViewById(R.id.radio_button)
            .setSelected(AddressHelper.isDefault(address));
        ((TextView)view.findViewById(R.id.address_name))
            .setText(address == null ? "" : (String)address.get("alias"));
        ((TextView)view.findViewById(R.id.address_phone))
            .setText(address == null ? "" : (String)address.get("phone"));
        ((TextView)view.findViewById(R.id.address_text))
            .setText(AddressHelper.formatAddress(address, false));
        // Each row's listener captures its own address, so the chooser acts on the tapped entry.
        view.setOnClickListener(new AddressRowClickListener(this, activity, address));
        table.addRow(rowId++, view, false);
      }

      StyledTableButtonRow buttonRow = new StyledTableButtonRow(getActivity());
      StyledProperty style = new StyledProperty(10);
      buttonRow.setStyle(style);
      buttonRow.setMediumFont();
      buttonRow.setAllCaps(true);
      buttonRow.setText(2131755957);
      buttonRow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Only one add-address dialog at a time
          if (addressTask == null) {
            FragmentActivity activity = getActivity();
            addressTask = new AddressDialog(activity);
            addressTask.show(null, new AddAddressCallback(AddressListFragment.this));
          }
        }
      });
      buttonRow.setPadding(0, DeviceUtils.dpToPx(18.0f), 0, DeviceUtils.dpToPx(18.0f));
      table.addRow(rowId, buttonRow, true);
    }
  }

  /**
   * Follows the same spinner-then-request flow as delete; on success, SaveAddressCallback reloads
   * the list and resets the shared item list cache.
   */
  public static void setDefaultAddress(AddressListFragment addressList, StyledDialog dialog, FancyApi.ResponseMap address) {
    if (address != null) {
      dialog.showSpinner();
      FragmentActivity activity = addressList.getActivity();
      new FancyApi.SetDefaultAddress(activity, address.getInt("address_id"))
          .start(new SaveAddressCallback(addressList, dialog, activity));
    }
  }
}
