/*
 * Converts between the two-digit expiry-year field and the text value that autofill exchanges.
 */
package app.search;

import android.view.View;
import android.view.autofill.AutofillValue;

import com.zallavia.app.widgets.FancyEditText;

public class YearAutofillHandler implements FancyEditText.AutofillHandler {
    public YearAutofillHandler(AddCardDialog addCardDialog) {
    }

    @Override
    public void autofill(FancyEditText editText, AutofillValue value) {
        String textValue = value.getTextValue().toString();
        // Incoming values longer than two characters keep only their last two, so a four-character
        // value becomes two; shorter values are set as they are.
        if(textValue.length() > 2)
            textValue = textValue.substring(textValue.length() - 2);
        editText.setText(textValue);
    }

    @Override
    public AutofillValue getAutofillValue(FancyEditText editText) {
        try {
            // Adds 2000 to the field's number; empty or non-numeric text makes the parse throw,
            // and the method then returns null.
            int year = Integer.valueOf(editText.getText().toString()) + 2000;
            return AutofillValue.forText(String.valueOf(year));
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public int getAutofillType(FancyEditText editText) {
        return View.AUTOFILL_TYPE_TEXT;
    }
}
