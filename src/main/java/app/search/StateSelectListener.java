package app.search;

import android.view.inputmethod.InputMethodManager;

import com.zallavia.app.widgets.styled.StyledSpinner;

/**
 * For AddressDialog, a state pick writes the code at the same position into the state text field,
 * moves focus to zip and posts StateKeyboardRunnable to open the keyboard. codes must line up with
 * the state names shown in the spinner, since position indexes it directly.
 */
public class StateSelectListener implements StyledSpinner.OnItemSelectedListener {
    public final AddressDialog outer;
    public final String[] codes;
    public final InputMethodManager inputMethodManager;



    public StateSelectListener(AddressDialog outer, String[] codes, InputMethodManager inputMethodManager) {
        this.outer = outer;
        this.codes = codes;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void onItemSelected(StyledSpinner parent, int position, long id) {
        outer.stateTextField.setText(codes[position]);
        outer.zipField.requestFocus();
        outer.zipField.post(new StateKeyboardRunnable(this));
    }

    @Override
    public void onNothingSelected(StyledSpinner parent) {

    }
}
