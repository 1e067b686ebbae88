/*
 * Checks the expiry month as it is typed. A lone first digit of 2 to 9 gets a leading zero, so "3"
 * becomes "03". A valid two-digit month, 01 to 12, moves focus to the year field. An invalid one
 * highlights the month field's border and shows a short toast.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

public class MonthInputWatcher implements TextWatcher {
  public final AddCardDialog form;

  public MonthInputWatcher(AddCardDialog form) {
    this.form = form;
  }

  @Override
  public void afterTextChanged(Editable editable) {
    /** Check if the input month is valid or not **/
    if (editable.length() == 1) {
      int monthFirstDigit = Character.getNumericValue(editable.charAt(0));
      // Character.getNumericValue returns -1 for a non-digit, so only a digit from 2 to 9 causes
      // the leading zero.
      if(monthFirstDigit > 1) { //if first entered digit for month is > 1, auto correct
        // Inserting into the Editable runs afterTextChanged again with two characters, so "03"
        // also passes through the two-digit check.
        editable.insert(0, "0");
        this.form.expiryYearField.requestFocus();
        this.form.expiryMonthField.setBorderHighlighted(false);
      }
    } else if (editable.length() == 2) {
      // Only reached when exactly two characters are present; their text is parsed as the month
      // number.
      int givenMonth = Integer.valueOf(editable.toString());
      if ((givenMonth >= 1) && (givenMonth <= 12)) {
        this.form.expiryYearField.requestFocus();
        this.form.expiryMonthField.setBorderHighlighted(false);
      } else {
        // The border stays highlighted, and focus stays on the month field, until the text changes
        // again.
        this.form.expiryMonthField.setBorderHighlighted(true);
        Toast.makeText(this.form.activity, 2131755248, Toast.LENGTH_SHORT).show();
      }
    } else {
      // An empty field, or more than two characters, clears the highlight without moving focus.
      this.form.expiryMonthField.setBorderHighlighted(false);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
}
