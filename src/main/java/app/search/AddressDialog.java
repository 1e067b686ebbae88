/*
 * Shows a dialog for creating or editing a shipping address, checks the fields and sends them to
 * the server through AddAddress. show builds the dialog and stores its views in public fields,
 * which validate, submit and the helper listeners (CountrySelectListener, StateSelectListener,
 * RetrySaveCallback) read later, so show must run before the others. For a new address (addressId
 * 0) the save button calls submit directly. For an existing address it runs DeleteAddress, and
 * RetrySaveCallback then sets addressId to 0 and calls submit. submit calls validate first and
 * passes the saved address map to the ResultCallback; cancelling only calls onComplete.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledSpinner;

import app.api.request.FancyApi.AddAddress;
import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.DeleteAddress;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.ui.util.CountryAdapter;
import app.util.StringUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class AddressDialog {
    /**
     * Context used for resources, system services and toasts throughout; the constructors set it.
     */
    public Activity activity = null;
    public StyledDialog dialog;
    public FancyEditText fullNameField, address1Field, address2Field, cityField, phoneField, zipField, aliasField, stateTextField;
    public TextView errorView, stateErrorView, phoneErrorView;
    public StyledSpinner countrySpinner, stateSpinner;
    public CheckBox defaultCheckBox;
    /**
     * Set from the callback given to show and null-checked before each use: onItemSelected
     * receives the saved address, onComplete is called on cancel or the negative button.
     */
    public ResultCallback listener = null;
    public CountryAdapter countryAdapter;
    /**
     * When true, show makes the vanity-number help view visible.
     */
    public boolean showVanityHelp = false;
    /**
     * Zero means a new address. show takes it from "address_id", and RetrySaveCallback resets it
     * to 0 after the delete so the next submit creates the address.
     */
    public int addressId;
    /**
     * Set only on API 26 and later, otherwise null; submit commits it after a successful save so
     * autofill services can keep the entered values.
     */
    public AutofillManager autofillManager = null;

    /**
     * Same as the two-argument form with the help hidden.
     */
    public AddressDialog(Activity activity) {
        this.activity = activity;
        this.showVanityHelp = false;
    }

    public AddressDialog(Activity activity, boolean showVanityHelp) {
        this.activity = activity;
        this.showVanityHelp = showVanityHelp;
    }

    /**
     * Builds and shows the form. A null location gives an empty form with the default box checked;
     * otherwise the fields are filled from the location's keys. The callback replaces any earlier
     * listener.
     */
    public void show(ResponseMap location, final ResultCallback callback) {
        dialog = new StyledDialog(activity, true, true);
        dialog.setDialogContentView(2131492911, true, true);
        dialog.removePositiveButton();
        dialog.removeNegativeButton();
        if (Build.VERSION.SDK_INT >= 26) {
            autofillManager = activity.getSystemService(AutofillManager.class);
        }
        View contentView = dialog.getOverlayView();
        if (showVanityHelp) {
            contentView.findViewById(R.id.addship_vanity_number_help).setVisibility(View.VISIBLE);
        }

        fullNameField = (FancyEditText)contentView.findViewById(R.id.addship_fullname);
        aliasField = (FancyEditText)contentView.findViewById(R.id.addship_alias);
        address1Field = (FancyEditText)contentView.findViewById(R.id.addship_address1);
        address2Field = (FancyEditText)contentView.findViewById(R.id.addship_address2);
        cityField = (FancyEditText)contentView.findViewById(R.id.addship_city);
        zipField = (FancyEditText)contentView.findViewById(R.id.addship_zip);
        phoneField = (FancyEditText)contentView.findViewById(R.id.addship_phone);
        errorView = (TextView)contentView.findViewById(R.id.addship_error_msg);
        phoneErrorView = (TextView)contentView.findViewById(R.id.addship_phone_msg);
        stateErrorView = (TextView)contentView.findViewById(R.id.addship_state_msg);
        defaultCheckBox = (CheckBox)contentView.findViewById(R.id.addship_default);
        countrySpinner = (StyledSpinner)contentView.findViewById(R.id.addship_country);
        stateSpinner = (StyledSpinner)contentView.findViewById(R.id.addship_state);

        stateTextField = (FancyEditText)contentView.findViewById(R.id.addship_state_text);
        // A null location means a new address, marked by id 0.
        addressId = location == null ? 0 : location.getInt("address_id");

        listener = callback;
        final InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        dialog.getOverlayView();


        // The title depends on whether an existing address is being edited.
        dialog.setDialogTitle(location != null ? 2131755958 : 2131755910);

        // country stuff

        countryAdapter = new CountryAdapter(activity);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setSelection(countryAdapter.selectedIndex);

        // Shows the state spinner only for the US and a free-text state field for any other
        // country. validate and submit both branch on the spinner's visibility, so this must run
        // whenever the country changes.
        final Runnable updateVisibility = new Runnable() {
            @Override
            public void run() {

                if ("US".equalsIgnoreCase(countryAdapter.getCountryCode(countrySpinner.getSelectedPosition()))) {
                    stateSpinner.setVisibility(View.VISIBLE);
                    stateTextField.setVisibility(View.GONE);
                } else {
                    stateSpinner.setVisibility(View.GONE);
                    stateTextField.setVisibility(View.VISIBLE);
                }

            }
        };

        // Runs once so the adapter's initial country sets the state widgets before any user
        // selection.
        updateVisibility.run();

        countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this, updateVisibility, inputMethodManager));

        // state stuff

        final String[] stateNames = activity.getResources().getStringArray(2130903041);
        final String[] stateCodes = activity.getResources().getStringArray(2130903043);

        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(activity, 2131493012, android.R.id.text1, stateNames);
        stateSpinner.setAdapter(stateAdapter);

        stateSpinner.setOnItemSelectedListener(new StateSelectListener(this, stateCodes, inputMethodManager));

        if (Build.VERSION.SDK_INT >= 26) {
            countrySpinner.setAutofillHandler(new AutofillCountryHandler());
            // Keeps the spinner in step with the text field. When typing or autofill leaves
            // exactly two characters, the text is compared with each code ignoring case, and the
            // spinner moves to the first match only if it is not already there.
            stateTextField.setOnTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable e) {
                    String text = e.toString();
                    if (text.length() == 2) {
                        for (int i = 0; i < stateCodes.length; i++) {
                            if (stateCodes[i].equalsIgnoreCase(text)) {
                                int selection = stateSpinner.getSelectedPosition();
                                if (selection != i) {
                                    stateSpinner.setSelectionWithoutEvent(i);
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }

        // On Next or an Enter key-down, address2 opens the country picker, and city opens the
        // state picker or focuses the state text field when the picker is hidden. Every other case
        // returns false, so default handling proceeds.
        TextView.OnEditorActionListener enterKey = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (tv == address2Field) {
                        countrySpinner.performClick();
                        return true;
                    } else if (tv == cityField) {
                        if (stateSpinner.getVisibility() == View.VISIBLE) {
                            stateSpinner.performClick();
                        } else {
                            stateTextField.requestFocus();
                        }
                        return true;
                    }
                }
                return false;
            }
        };

        address2Field.setOnEditorActionListener(enterKey);
        cityField.setOnEditorActionListener(enterKey);

        dialog.setPositiveButton(2131755763, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressId == 0) {
                    submit();
                } else {
                    if (addressId == 0) submit();
                    // existing address: delete it first, RetrySaveCallback then submits it again
                    if (validate()) {
                        dialog.showSpinner();
                        new DeleteAddress(activity, addressId).execute(new RetrySaveCallback(AddressDialog.this));
                    }
                }

            }
        });

        dialog.setNegativeButton(2131755241, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onComplete();
            }
        });

        // Back-button cancel reports onComplete just like the negative button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) listener.onComplete();
            }
        });

        if (location == null) {
            fullNameField.setText("");
            address1Field.setText("");
            address2Field.setText("");
            cityField.setText("");
            stateTextField.setText("");
            countryAdapter.selectNetworkCountry();
            zipField.setText("");
            phoneField.setText("");
            aliasField.setText("");
            defaultCheckBox.setChecked(true);
        } else {
            fullNameField.setText((String) location.get("full_name"));
            address1Field.setText((String) location.get("address1"));
            address2Field.setText((String) location.get("address2"));
            cityField.setText((String) location.get("city"));
            stateTextField.setText((String) location.get("state"));
            // updateVisibility is run right after because the state widgets depend on the country
            // just chosen.
            countrySpinner.setSelectionWithoutEvent(countryAdapter.indexOfCountryCode((String) location.get("country_code")));
            updateVisibility.run();
            zipField.setText((String) location.get("zip"));
            phoneField.setText((String) location.get("phone"));
            aliasField.setText((String) location.get("alias"));
            defaultCheckBox.setChecked(location.getBoolean("is_default"));
        }

        // Clears error marks that may be left from an earlier showing of the form.
        errorView.setText("");
        errorView.setVisibility(View.GONE);
        stateErrorView.setVisibility(View.GONE);
        stateErrorView.setTextColor(Color.RED);
        stateErrorView.setText("");
        stateSpinner.setBorderHighlighted(false);
        UserParser.resetFieldError(phoneErrorView, phoneField);

        // Only a new address gets initial focus on the first field.
        if (location == null) fullNameField.requestFocus();

        dialog.show();
        // Touches outside do not close the form; only the buttons or back do.
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Checks full name, alias, address1, city, zip, phone, country and state in that order. Each
     * failing field is marked, only the first failing one gets focus (while success is still
     * true), and the result is false if any check failed.
     */
    public final boolean validate() {
        errorView.setText("");
        errorView.setVisibility(View.GONE);
        boolean success = true;

        if (UserParser.isBlank(fullNameField.getText().toString())) {
            UserParser.bindEditText(fullNameField);
            fullNameField.requestFocus();
            success = false;
        } else {
            UserParser.resetEditText(fullNameField);
        }

        if (UserParser.isBlank(aliasField.getText().toString())) {
            UserParser.bindEditText(aliasField);
            if (success) aliasField.requestFocus();
            success = false;
        } else {
            UserParser.resetEditText(aliasField);
        }

        if (UserParser.isBlank(address1Field.getText().toString())) {
            UserParser.bindEditText(address1Field);
            if (success) address1Field.requestFocus();
            success = false;
        } else {
            UserParser.resetEditText(address1Field);
        }

        if (UserParser.isBlank(cityField.getText().toString())) {
            UserParser.bindEditText(cityField);
            if (success) cityField.requestFocus();
            success = false;
        } else {
            UserParser.resetEditText(cityField);
        }

        if (UserParser.isBlank(zipField.getText().toString())) {
            UserParser.bindEditText(zipField);
            if (success) zipField.requestFocus();
            success = false;
        } else {
            UserParser.resetEditText(zipField);
        }

        // Surrounding whitespace and hyphens are removed before the digit check: " 555-1234 "
        // becomes "5551234" and passes, while "+1 555" fails on the plus and the space.
        String trimmedPhone = phoneField.getText().toString().trim().replace("-", "");
        if (UserParser.isBlank(trimmedPhone)) {
            UserParser.resetFieldError(phoneErrorView, phoneField);
            UserParser.bindEditText(phoneField);
            success = false;
        } else if (!Pattern.compile("^[0-9]+$").matcher(trimmedPhone).matches()) {
            String message = activity.getString(2131755922);
            phoneErrorView.setVisibility(View.VISIBLE);
            phoneErrorView.setTextColor(Color.RED);
            phoneErrorView.setText(message);
            UserParser.bindEditText(phoneField);
            if (success) phoneField.requestFocus();
            success = false;
        } else {
            UserParser.resetFieldError(phoneErrorView, phoneField);
        }

        // A negative position means no country is selected.
        if (countrySpinner.getSelectedPosition() < 0) {
            countrySpinner.setBorderHighlighted(true);
            success = false;
        } else {
            countrySpinner.setBorderHighlighted(false);
        }

        // A state is needed only when the US spinner is shown; free text is not checked.
        if (stateSpinner.getVisibility() == View.VISIBLE) {
            if (stateSpinner.getSelectedPosition() < 0) {
                String message = activity.getString(2131755916);
                stateErrorView.setVisibility(View.VISIBLE);
                stateErrorView.setTextColor(Color.RED);
                stateErrorView.setText(message);
                stateSpinner.setBorderHighlighted(true);
                return false;
            } else {
                stateErrorView.setVisibility(View.GONE);
                stateErrorView.setTextColor(Color.RED);
                stateErrorView.setText("");
                stateSpinner.setBorderHighlighted(false);
            }
        }

        return success;

    }

    /**
     * Sends the form as "key:value" strings after a passing validate. The spinner stays visible
     * until the server answers.
     */
    public final void submit() {
        if (!validate()) return;
        String phone = phoneField.getText().toString();
        String zip = zipField.getText().toString();
        String state = "";

        String countryCode = countryAdapter.getCountryCode(countrySpinner.getSelectedPosition());

        if (stateSpinner.getVisibility() == View.VISIBLE) {
            // sel is not negative here, because validate rejects a missing selection while the
            // spinner is visible.
            int sel = stateSpinner.getSelectedPosition();
            state = activity.getResources().getStringArray(2130903043)[sel];
        } else {
            state = stateTextField.getText().toString();
        }

        String[] data = new String[] {
            StringUtils.builder("full_name:").append(fullNameField.getText()).toString(),
            StringUtils.builder("address1:").append(address1Field.getText()).toString(),
            StringUtils.builder("address2:").append(address2Field.getText().toString().trim()).toString(),
            StringUtils.builder("city:").append(cityField.getText()).toString(),
            StringUtils.concat("state:", state),
            StringUtils.concat("country:", countryCode),
            StringUtils.concat("zip:", zip),
            StringUtils.concat("phone:", phone),
            StringUtils.builder("alias:").append(aliasField.getText()).toString(),
            defaultCheckBox.isChecked() ? "is_default:1" : "is_default:0",
        };

        dialog.showSpinner();

        AddAddress request = new AddAddress(activity, data);
        request.execute(new ApiListener() {
            @Override
            public void onResult(ResponseMap result) {
                dialog.hideSpinner();
                // The response must carry a Boolean under "success".
                boolean success = (Boolean)result.get("success");

                ResponseMap addressResponse = (ResponseMap)result.get("address");
                if (success) {
                    // A failing dismiss is ignored, so the listener and the autofill commit still
                    // run.
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException ex) {

                    }
                    if (listener != null) {
                        listener.onItemSelected(addressResponse);
                    }

                    if (Build.VERSION.SDK_INT >= 26) {
                        if (autofillManager != null) {
                            autofillManager.commit();
                        }
                    }

                } else {
                    String message = (String)result.get("message");
                    if (message == null) message = activity.getString(2131755183);
                    errorView.setText(message);
                    errorView.setVisibility(View.VISIBLE);
                    // If the server returned an address, its address1, address2, city and zip
                    // replace what the user typed.
                    if (addressResponse != null) {
                        address1Field.setText((String)addressResponse.get("address1"));
                        address2Field.setText((String)addressResponse.get("address2"));
                        cityField.setText((String)addressResponse.get("city"));
                        zipField.setText((String)addressResponse.get("zip"));
                    }
                    // Moving focus to this view takes it off the fields, so the error message can
                    // be seen.
                    View scrollDummy = dialog.findViewById(R.id.scroll_dummy);
                    if (scrollDummy != null) scrollDummy.requestFocus();
                }
            }

            @Override
            public void onError(String message) {
                dialog.hideSpinner();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }

        });

    }

    /**
     * Maps autofill text to a country position. It tries a name match ignoring case, then a
     * two-letter code, then a three-letter ISO code, then locale display names mapped back to
     * their codes. For example, "de" has no name match and goes to indexOfCountryCode. If nothing
     * matches, -1 is passed on as is.
     */
    public static class AutofillCountryHandler implements StyledSpinner.AutofillHandler {
        @Override
        public void autofill(StyledSpinner view, AutofillValue value) {
            int position = -1;
            CountryAdapter adapter = (CountryAdapter)view.getAdapter();
            String target = value.getTextValue().toString();
            if (target == null || target.length() == 0) return;
            for (int i = 0; i < adapter.countries.size(); i++) {
                if (target.equalsIgnoreCase(adapter.countries.get(i).name)) {
                    position = i;
                    break;
                }
            }
            if (position < 0 && target.length() == 2) {
                position = adapter.indexOfCountryCode(target);
            }
            if (position < 0 && target.length() == 3) {
                position = adapter.indexOfIso3Country(target);
            }
            if (position < 0) {
                Locale[] locales = Locale.getAvailableLocales();
                // The loop does not stop at a match, so the last matching locale decides.
                for (Locale l : locales) {
                    if (target.equalsIgnoreCase(l.getDisplayCountry())) {
                        position = adapter.indexOfCountryCode(l.getCountry());
                    }
                }
            }
            view.setSelection(position);
        }

        @Override
        public AutofillValue getAutofillValue(StyledSpinner view) {
            try {
                CountryAdapter adapter = (CountryAdapter)view.getAdapter();
                int position = view.getSelectedPosition();
                CharSequence strVal = adapter.getItem(position);
                String hint = "Country autofill getValue " + strVal;
                return AutofillValue.forText(strVal);

            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }

        @Override
        public int getAutofillType(StyledSpinner view) {
            // Text type matches autofill above, which parses the value as text.
            return View.AUTOFILL_TYPE_TEXT;
        }
    }
}
