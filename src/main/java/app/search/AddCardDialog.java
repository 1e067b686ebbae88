/*
 * Builds and runs a two-step add-card form in a StyledDialog. show() binds every field, attaches
 * the helper listeners and opens the card step. The positive button moves to the billing step on
 * its first press and calls submit() on the next. submit() reads the form, shows the spinner and
 * hands a Card to the processor's token call, whose CardTokenCallback carries on with the state
 * and country. The billingStep flag is the shared state that tells the two presses apart, and the
 * fields stay null until show() runs, so show() must come before any other method that touches
 * them.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.jumio.bam.BamSDK;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledSpinner;

import java.util.Calendar;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.ui.util.CountryAdapter;

/**
 * The add-card form: the card's fields first, then its billing address. Saving asks the card
 * processor for a token and sends it with the address (CardTokenCallback); the listener hears of
 * the new card list and of the form closing.
 */
public class AddCardDialog {

    /**
     * Callbacks for the form's owner; onDismiss fires whenever the dialog closes, whether by
     * cancel, back or after saving.
     */
    public interface AddCardListener {
        void onCardResult(ResultList cards, int cardId);

        void onDismiss();
    }

    public final Activity activity;
    public final InputMethodManager inputMethodManager;
    /**
     * Read once at construction, so a dialog kept open across the turn of the year still holds the
     * earlier year.
     */
    public final int currentYear;
    public StyledDialog dialog;
    public AddCardListener listener;
    public ResponseMap shippingProfile;
    public String publishableKey;
    /**
     * Copied from the checkbox in submit(), so it reflects the box only as of the last save
     * attempt.
     */
    public boolean sameAsShipping;
    /**
     * False while the card fields show and true on the address step; the positive button and
     * showCardForm/showBillingForm keep it in step with what is visible.
     */
    public boolean billingStep;
    public BamSDK bamSdk;

    public FancyEditText holderNameField;
    public FancyEditText cardNumberField;
    public FancyEditText expiryMonthField;
    public FancyEditText expiryYearField;
    public FancyEditText cvvField;
    public FancyEditText address1Field;
    public FancyEditText address2Field;
    public FancyEditText cityField;
    public FancyEditText stateTextField;
    public FancyEditText zipField;
    public StyledSpinner countrySpinner;
    public StyledSpinner stateSpinner;
    public CountryAdapter countryAdapter;
    public CheckBox primaryCheckBox;
    public CheckBox sameAddressCheckBox;

    public AddCardDialog(Activity activity) {
        this.activity = activity;
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Shows the form; primary checks "make primary" at first, shippingAddress fills the billing address on request. */
    public void show(String publishableKey, boolean primary, ResponseMap shippingAddress, AddCardListener listener) {
        this.publishableKey = publishableKey;
        this.shippingProfile = shippingAddress;
        this.listener = listener;
        // A fresh dialog on each call, so every field below is rebound and earlier listeners stay
        // with the old views.
        dialog = new StyledDialog(activity, false, true);
        dialog.setTitle(R.string.add_card_button);
        dialog.setDialogContentView(R.layout.add_card_dialog, true);
        View v = dialog.getOverlayView();
        holderNameField = (FancyEditText) v.findViewById(R.id.addcard_card_holdername);
        cardNumberField = (FancyEditText) v.findViewById(R.id.addcard_card_pan);
        expiryMonthField = (FancyEditText) v.findViewById(R.id.addcard_card_month);
        expiryYearField = (FancyEditText) v.findViewById(R.id.addcard_card_year);
        cvvField = (FancyEditText) v.findViewById(R.id.addcard_card_cvv);
        address1Field = (FancyEditText) v.findViewById(R.id.addcard_address1);
        address2Field = (FancyEditText) v.findViewById(R.id.addcard_address2);
        cityField = (FancyEditText) v.findViewById(R.id.addcard_city);
        stateTextField = (FancyEditText) v.findViewById(R.id.addcard_state_text);
        zipField = (FancyEditText) v.findViewById(R.id.addcard_zip);
        countrySpinner = (StyledSpinner) v.findViewById(R.id.addcard_country);
        stateSpinner = (StyledSpinner) v.findViewById(R.id.addcard_state);
        primaryCheckBox = (CheckBox) v.findViewById(R.id.addcard_primary);
        sameAddressCheckBox = (CheckBox) v.findViewById(R.id.addcard_same_address);

        primaryCheckBox.setChecked(primary);
        expiryMonthField.addTextChangedListener(new MonthInputWatcher(this));
        expiryYearField.addTextChangedListener(new YearTextWatcher(this));
        expiryYearField.setAutofillHandler(new YearAutofillHandler(this));
        cvvField.addTextChangedListener(new CardNumberWatcher(this));
        cvvField.setOnTouchListener(new CvcHelpTouchListener(this));
        address2Field.setOnEditorActionListener(new EditorActionListener(this));
        cityField.setOnEditorActionListener(new EditorActionListener(this));

        countryAdapter = new CountryAdapter(activity);
        countrySpinner.setAdapter(countryAdapter);
        // Selects the adapter's starting country without firing PickerItemListener, so
        // updateStateVisibility is called by hand below for that same index.
        countrySpinner.setSelectionWithoutEvent(countryAdapter.selectedIndex);
        countrySpinner.setOnItemSelectedListener(new PickerItemListener(this));
        String[] stateCodes = activity.getResources().getStringArray(R.array.usstatecodes);
        stateSpinner.setAdapter(new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, stateCodes));
        stateSpinner.setOnItemSelectedListener(new StateNameSelectListener(this, stateCodes));
        stateTextField.addTextChangedListener(new PasswordCodeWatcher(this, stateCodes));
        updateStateVisibility(countryAdapter.selectedIndex);
        // With no shipping address there is nothing to copy, so the "same address" box is hidden.
        sameAddressCheckBox.setVisibility(shippingAddress == null ? View.GONE : View.VISIBLE);
        sameAddressCheckBox.setOnCheckedChangeListener(new AddressAutofillListener(this));

        // Only a FancyActivity can forward activity results here; in any other host a card scan
        // result never reaches this form.
        if (activity instanceof FancyActivity) {
            ((FancyActivity) activity).addActivityResultListener(new CardScanResultListener(this));
        }
        dialog.setOnShowListener(new FocusOnShowListener(this));
        dialog.setOnKeyListener(new BackKeyListener2(this));
        // Tells the listener of every close; a null listener is allowed and simply skipped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (AddCardDialog.this.listener != null) {
                    AddCardDialog.this.listener.onDismiss();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel);
        dialog.setPositiveButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press checks nothing and just moves to the billing step; the second
                // press, with billingStep true, saves.
                if (billingStep) {
                    submit();
                } else {
                    showBillingForm();
                }
            }
        });
        // Always opens on the card step, which also resets billingStep to false.
        showCardForm();
        dialog.show();
    }

    /** The card's digits without spaces. */
    public String getCardNumber() {
        // Drops every non-digit, so "4242 4242-4242" gives "424242424242"; before show() binds the
        // field it returns "".
        return cardNumberField == null ? "" : cardNumberField.getText().toString().replaceAll("[^0-9]", "");
    }

    /** The brand by the number's first digits: 1 Visa, 2 MasterCard, 3 American Express, 4 Discover, 0 unknown. */
    public int detectCardBrand(String number) {
        // Prefixes are tried in order, so a leading 4 is Visa before the other patterns are looked
        // at; for example "2221…" and "5500…" give 2, "3782…" gives 3, "6445…" gives 4, while
        // "6430…" and "" give 0.
        if (number == null || number.length() == 0) return 0;
        if (number.startsWith("4")) return 1;
        if (number.matches("^(5[1-5]|2[2-7]).*")) return 2;
        if (number.matches("^3[47].*")) return 3;
        if (number.matches("^(6011|65|64[4-9]).*")) return 4;
        return 0;
    }

    public void showCardForm() {
        billingStep = false;
        dialog.getOverlayView().findViewById(R.id.addcard_card_step).setVisibility(View.VISIBLE);
        dialog.getOverlayView().findViewById(R.id.addcard_billing_step).setVisibility(View.GONE);
    }

    public void showBillingForm() {
        billingStep = true;
        dialog.getOverlayView().findViewById(R.id.addcard_card_step).setVisibility(View.GONE);
        dialog.getOverlayView().findViewById(R.id.addcard_billing_step).setVisibility(View.VISIBLE);
        address1Field.requestFocus();
        dialog.scrollToTop();
    }

    /** US addresses pick a state from the list; other countries type it. */
    public void updateStateVisibility(int countryIndex) {
        // The code is compared ignoring case, so "us" also counts as the United States.
        boolean us = "US".equalsIgnoreCase(countryAdapter.getCountryCode(countryIndex));
        stateSpinner.setVisibility(us ? View.VISIBLE : View.GONE);
        stateTextField.setVisibility(us ? View.GONE : View.VISIBLE);
    }

    /** Asks the card processor for a token; CardTokenCallback saves the card with the address. */
    public void submit() {
        // The country comes from the spinner's current position through the same adapter that
        // filled the spinner.
        String country = countryAdapter.getCountryCode(countrySpinner.getSelectedPosition());
        String state = stateTextField.getText().toString();
        sameAsShipping = sameAddressCheckBox.isChecked();
        // Month and year pass through parse(), so an empty or non-numeric entry reaches Card as
        // null rather than throwing here.
        Card card = new Card(getCardNumber(), parse(expiryMonthField), parse(expiryYearField), cvvField.getText().toString());
        // The spinner stays up until the token callback answers.
        dialog.showSpinner();
        new Stripe(activity, publishableKey).createToken(card, new CardTokenCallback(this, state, country));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Static and taking the form, so callbacks that hold only a form reference can report errors
     * against its activity.
     */
    public static void showError(AddCardDialog form, String message) {
        Toast.makeText(form.activity, message, Toast.LENGTH_LONG).show();
    }

    private static Integer parse(FancyEditText field) {
        try {
            // "07" gives 7; "", "ab" or a number past int range throws NumberFormatException and
            // gives null.
            return Integer.valueOf(field.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
