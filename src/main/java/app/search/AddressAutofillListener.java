/*
 * Fills or clears the address fields of an AddCardDialog when a checkbox toggles. When checked, it
 * copies the shipping profile's address, city, zip, country and state into the form. When
 * unchecked, it empties those fields and restores the country adapter's selected country. In both
 * cases it then posts a HideKeyboardRunnable on the dialog's overlay view.
 */
package app.search;

import android.view.View;
import android.widget.CompoundButton;

public class AddressAutofillListener implements CompoundButton.OnCheckedChangeListener {

	public final AddCardDialog form;

	public AddressAutofillListener(AddCardDialog form) {
		this.form = form;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (checked) {
			form.address1Field.setText((String) form.shippingProfile.get("address1"));
			form.address2Field.setText((String) form.shippingProfile.get("address2"));
			form.cityField.setText((String) form.shippingProfile.get("city"));
			form.zipField.setText((String) form.shippingProfile.get("zip"));
			// When the profile has no "country_code", the "country" value is used instead.
			String countryCode = (String) form.shippingProfile.get("country_code");
			if (countryCode == null) {
				countryCode = (String) form.shippingProfile.get("country");
			}
			String stateName = (String) form.shippingProfile.get("state");
			int countryIndex = form.countryAdapter.indexOfCountryCode(countryCode);
			// A null or unknown code gives a negative index, so the adapter's selectedIndex is
			// used instead.
			if (countryIndex < 0) {
				countryIndex = form.countryAdapter.selectedIndex;
			}
			form.countrySpinner.setSelection(countryIndex);
			form.updateStateVisibility(countryIndex);
			form.stateTextField.setText(stateName);
			form.stateSpinner.setSelection(-1);
			String[] provinceNames = form.activity.getResources().getStringArray(2130903043);
			boolean matched = false;
			// The state name is matched case-insensitively against the string-array resource, and
			// the first match selects that spinner row. If nothing matches, the spinner stays at
			// -1.
			for (int ci = 0; ci < provinceNames.length; ci++) {
				if (provinceNames[ci].equalsIgnoreCase(stateName)) {
					form.stateSpinner.setSelection(ci);
					matched = true;
					break;
				}
			}
			if (!matched) {
				form.stateSpinner.setSelection(-1);
			}
		} else {
			form.address1Field.setText(null);
			form.address2Field.setText(null);
			form.cityField.setText(null);
			form.stateTextField.setText(null);
			form.zipField.setText(null);
			form.countrySpinner.setSelection(form.countryAdapter.selectedIndex);
			form.stateSpinner.setSelection(-1);
		}

		final View contentView = form.dialog.getOverlayView();
		contentView.post(new HideKeyboardRunnable(form, contentView));
	}

}
