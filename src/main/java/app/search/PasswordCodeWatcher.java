/*
 * Watches the two-letter state text field of an AddCardDialog and keeps the dialog's state spinner
 * in step with what is typed, by matching the text against the codes array, whose order follows
 * the spinner positions.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;

public class PasswordCodeWatcher implements TextWatcher {
    public final AddCardDialog target;
    public final String[] codes;

    public PasswordCodeWatcher(AddCardDialog form, String[] codes) {
        target = form;
        this.codes = codes;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // pass
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // pass
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removes the border highlight on every edit, even when the text is not a valid code.
        target.stateTextField.setBorderHighlighted(false);

        String key = s.toString();
        // Only exactly two characters are looked up; "C" or "CAL" leave the spinner as it is.
        if (key.length() != 2) return;

        for (int i = 0; i < codes.length; i++) {
            // Matching ignores case, so "ca" selects the position whose code is "CA", and the
            // first match ends the search.
            if (codes[i].equalsIgnoreCase(key)) {
                // The selection changes only if it differs from the current one, and it changes
                // without firing the spinner's own event.
                if (target.stateSpinner.getSelectedPosition() != i) {
                    target.stateSpinner.setSelectionWithoutEvent(i);
                }
                break;
            }
        }
    }
}
