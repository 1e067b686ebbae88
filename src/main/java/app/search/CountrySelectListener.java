package app.search;

import android.view.inputmethod.InputMethodManager;

import com.zallavia.app.widgets.styled.StyledSpinner;

/**
 * Handles a country pick in AddressDialog: it reruns the state-widget visibility check, moves
 * focus to city, and clears the error border that validate may have set on the country spinner.
 */
public class CountrySelectListener implements StyledSpinner.OnItemSelectedListener {
    public final AddressDialog outer;
    public final Runnable updateVisibility;
    public final InputMethodManager inputMethodManager;

    public CountrySelectListener(AddressDialog outer, Runnable updateVisibility, InputMethodManager inputMethodManager) {
        this.outer = outer;
        this.updateVisibility = updateVisibility;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void onItemSelected(StyledSpinner parent, int position, long id) {
        updateVisibility.run();
        outer.cityField.requestFocus();
        // The keyboard request is posted, not called directly, so it runs after this callback and
        // the focus change finish.
        outer.cityField.post(new CountryKeyboardRunnable(this));
        outer.countrySpinner.setBorderHighlighted(false);
    }

    @Override
    public void onNothingSelected(StyledSpinner parent) {

    }
}
