package app.search;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorActionListener implements TextView.OnEditorActionListener {

	public final AddCardDialog form;

	public EditorActionListener(AddCardDialog form) {
		this.form = form;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter counts only on key down, so one press does not act twice. The event may be null
		// for pure IME actions.
		if (actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (v == form.address2Field) {
				form.countrySpinner.performClick();
				return true;
			}
			// From the city field, focus goes to the state spinner when it is visible, else to the
			// free-text state field. Other fields return false and get default handling.
			if (v == form.cityField) {
				if (form.stateSpinner.getVisibility() == View.VISIBLE) {
					form.stateSpinner.performClick();
				} else {
					form.stateTextField.requestFocus();
				}
				return true;
			}
		}
		return false;
	}

}
