/*
 * Watches a text field and hides the keyboard once its length reaches the size the current card
 * brand expects.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class CardNumberWatcher implements TextWatcher {
    public final AddCardDialog helper;

    public CardNumberWatcher(AddCardDialog helper) {
        this.helper = helper;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    
    public void afterTextChanged(Editable s) {

        // The brand is worked out from the card number, not from the edited text, so the length to
        // wait for depends on the brand. Brand codes 1 and 2 wait for 3 characters and all others
        // wait for 4.
        int cardType = helper.detectCardBrand(helper.getCardNumber());
        int requiredLength = 4;
        if (cardType == 1 || cardType == 2)
            requiredLength = 3;
         
        if (s.length() == requiredLength) {
            final View focusedDialogView = helper.dialog.getOverlayView();
            // The hiding is posted to the dialog's overlay view, so it runs after the current text
            // change is done rather than inside this callback.
            focusedDialogView.post(new HideKeyboardRunnable(helper, focusedDialogView));
        }
    }


}
