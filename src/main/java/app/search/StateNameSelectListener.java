package app.search;

import com.zallavia.app.widgets.styled.StyledSpinner;

/**
 * For AddCardDialog, a state pick clears the spinner's error border and copies the array entry at
 * the picked position into the state text field. It then focuses zip and posts a keyboard request.
 * The array given to the constructor must match the spinner's items by position.
 */
public class StateNameSelectListener implements StyledSpinner.OnItemSelectedListener {
    public final AddCardDialog owner;
    public final String names[];

    public StateNameSelectListener(AddCardDialog owner, String stateCodes[]) {
        this.owner = owner;
        names = stateCodes;
    }

    public void onItemSelected(StyledSpinner parent, int position, long id) {
        owner.stateSpinner.setBorderHighlighted(false);
        owner.stateTextField.setText(names[position]);
        owner.zipField.requestFocus();
        owner.zipField.post(new Runnable() {
            public void run() {
                owner.inputMethodManager.showSoftInput(owner.zipField, 0);
            }
        });
    }

    public void onNothingSelected(StyledSpinner parent) {
    }
}
