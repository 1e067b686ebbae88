package app.search;

import com.zallavia.app.widgets.styled.StyledSpinner;

/**
 * Does the same country-pick flow for AddCardDialog: it updates the state widgets for the chosen
 * position, focuses city, posts a keyboard request, and clears the country error border.
 */
public class PickerItemListener implements StyledSpinner.OnItemSelectedListener {

    public final AddCardDialog owner;

    public PickerItemListener(AddCardDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onItemSelected(StyledSpinner parent, int position, long id) {
        owner.updateStateVisibility(position);
        owner.cityField.requestFocus();
        owner.cityField.post(new Runnable() {
            @Override
            public void run() {
                owner.inputMethodManager.showSoftInput(owner.cityField, 0);
            }
        });
        owner.countrySpinner.setBorderHighlighted(false);
    }

    @Override
    public void onNothingSelected(StyledSpinner parent) {

    }
}
