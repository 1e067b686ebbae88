/*
 * Checks the expiry-year field each time its text changes. Any length other than two removes the
 * highlight and skips the check. Two digits d stand for the year 2000 + d, which is accepted when
 * it lies from currentYear to currentYear + 21 inclusive, a window of 22 years; an accepted year
 * clears the highlight and moves focus to the CVV field. Anything outside the window highlights
 * the field and shows a short error toast.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.zallavia.app.R;

public class YearTextWatcher implements TextWatcher {
    public final AddCardDialog owner;

    public YearTextWatcher(AddCardDialog addCardDialog) {
        this.owner = addCardDialog;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int yearInt;
        if (s.length() != 2) {
            this.owner.expiryYearField.setBorderHighlighted(false);
            return;
        }
        yearInt = 2000 + Integer.valueOf(s.toString());
        if (yearInt < owner.currentYear || yearInt > owner.currentYear + 21)
        {
            owner.expiryYearField.setBorderHighlighted(true);
            Toast.makeText(this.owner.activity, R.string.error_validateExp, Toast.LENGTH_SHORT).show();
        }
        else
        {
            this.owner.cvvField.requestFocus();
            this.owner.expiryYearField.setBorderHighlighted(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
};
