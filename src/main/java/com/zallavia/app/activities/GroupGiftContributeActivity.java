/*
 * Screen for contributing money to a group gift campaign, which arrives as serialized bytes.
 * onCreate parses the campaign, works out the allowed contribution range, builds the form and
 * starts a card loader. When the card data arrives, refreshCardSection shows either a saved-card
 * summary or a new-card form. Each view rebinds the next-step button, so it either pays with a
 * saved card or first registers a new card with a card endpoint and then submits the contribution.
 * Each payment path calls isAmountValid first, and each success returns the updated campaign to
 * the caller with RESULT_OK and closes.
 */
package com.zallavia.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.data.api.ApiCallback;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.ResponseMap;
import com.zallavia.app.data.api.ApiRequest2;
import com.zallavia.app.data.api.CardLoader;
import com.zallavia.app.data.api.FormPostRequest;
import com.zallavia.app.data.api.JsonPostRequest;
import com.zallavia.app.data.api.WePayCardLoader;
import app.ui.util.CountryAdapter;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.ViewEffects;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.ProgressSpinner;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as click listener only for the minus and plus buttons; other buttons get their own
 * anonymous listeners. The fields below are filled by onCreate and by the card loader callback,
 * and the payment methods read them directly, so they are meant to run only after the loader has
 * succeeded.
 */
public class GroupGiftContributeActivity extends FancyActivity implements View.OnClickListener {
    /**
     * Chooses the tablet layouts and the larger paddings in onCreate.
     */
    private boolean isTablet;
    /**
     * Display density, used to turn dp values into pixel sizes with +0.5f rounding.
     */
    private float density;

    /**
     * Set once in onCreate; if it is still null after parsing, the activity finishes at once.
     */
    private ResponseMap campaign = null;
    /**
     * Panel with a spinner shown while the card loader runs; refreshCardSection hides it.
     */
    private View loadingView;
    /**
     * Hidden until card data arrives; its header, billing note and footer stay hidden on this
     * screen.
     */
    private View cardSection;
    private EditText amountInput;

    /**
     * Range bounds in dollars, rounded to cents; isAmountValid and adjustAmount both enforce them.
     */
    private double minAmount;
    private double maxAmount;
    /**
     * Preformatted range bounds used in the range label and in the error messages.
     */
    private String minAmountText;
    private String maxAmountText;
    /**
     * Pattern "$#0.00" gives a dollar sign, at least one integer digit and exactly two decimals,
     * so 5 becomes $5.00.
     */
    private DecimalFormat currencyFormat;

    /**
     * Recreated by each call to showNewCardForm; updateStateField and both submit methods read
     * country codes from it.
     */
    private CountryAdapter countryAdapter;
    private Spinner countrySpinner;
    /**
     * Map returned by the card loader; holds either saved card fields or a card list, plus the
     * endpoint values used when adding a new card.
     */
    private ResponseMap selectedCard = null;
    /**
     * Taken from the campaign's id and sent with every contribution request.
     */
    int campaignId = 0;
    /**
     * Picks the loader, the card list key and the new-card submit path.
     */
    private boolean isWePay = false;

    /**
     * True when the campaign's sale_item has sale_id 7; passed to the loader and to two of the
     * payment requests.
     */
    boolean useSandbox = false;

    /**
     * Builds the screen in a fixed order: parse the campaign, compute the range, create the scroll
     * container, inflate the title and form, add the loading panel, fill in the campaign text,
     * attach listeners, then start the card loader. The range must exist before the amount field
     * is filled, and the loader starts last because its callback touches views created above.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isTablet = DeviceUtils.isTablet();
        this.density = getResources().getDisplayMetrics().density;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.group_gift_contribute);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The campaign arrives as ResponseMap bytes under the "campaign" extra. If it is missing or
        // fails to parse, campaign stays null and the screen closes below.
        byte[] data = getIntent().getByteArrayExtra("campaign");
        if (data != null) {
            try {
                campaign = ResponseMap.fromBytes(data);
                campaignId = campaign.getInt("id");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Every later step reads campaign fields, so without a campaign onCreate returns right
        // after finish.
        if (campaign == null) {
            finish();
            return;
        }

        // The minimum contribution is 5, or whatever remains if less; it never leaves less than 1 over.
        currencyFormat = new DecimalFormat("$#0.00");
        // The remaining amount is total minus contributed, rounded to cents. Example: total
        // "50.00" and contributed "44.50" give 5.5, so minAmount becomes 5. Because 5.5 minus 5 is
        // under 1, minAmount is then raised to 5.5, and only the full remainder is accepted.
        maxAmount = Math.round((Double.parseDouble(campaign.getString("total_price")) - Double.parseDouble(campaign.getString("contributed_amount"))) * 100) / 100.0;
        if (maxAmount < 5) {
            minAmount = maxAmount;
        } else {
            minAmount = 5;
        }

        if (maxAmount - minAmount < 1) {
            minAmount = maxAmount;
        }

        minAmountText = currencyFormat.format(minAmount);
        maxAmountText = currencyFormat.format(maxAmount);

        ScrollView sc = new ScrollView(this);
        sc.setBackgroundResource(R.drawable.page_bg_hybrid);
        sc.setFillViewport(false);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        sc.addView(container);

        // Outer padding is 10dp, or 15dp on tablets, rounded to pixels; at density 2.0 that is
        // 10*2+0.5 = 20.5, truncated to 20 px.
        int pad = (int) ((isTablet ? 15 : 10) * density + 0.5f);
        container.setPadding(pad, pad, pad, pad);
        setContentView(sc);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Both layouts inflate straight into container, so the form ids looked up below resolve in
        // the activity's view tree.
        layoutInflater.inflate(isTablet ? R.layout.view_form_title_group_gift_contribute_tablet : R.layout.view_form_title_group_gift_contribute,
                container);
        layoutInflater.inflate(isTablet ? R.layout.view_form_group_gift_contribute_tablet : R.layout.view_form_group_gift_contribute,
                container);

        // The payment controls stay hidden until refreshCardSection runs from the loader callback.
        cardSection = findViewById(R.id.cardsection);
        cardSection.setVisibility(View.GONE);
        cardSection.findViewById(R.id.payment_method_header).setVisibility(View.GONE);
        cardSection.findViewById(R.id.payment_billing_note).setVisibility(View.GONE);
        cardSection.findViewById(R.id.payment_card_footer).setVisibility(View.GONE);

        // The loading panel is appended after the form and holds a 60dp square spinner, centered,
        // with 20dp padding (25dp on tablets).
        int loadingBarSize = (int) (60 * density + 0.5f);
        pad = (int) ((isTablet ? 25 : 20) * density + 0.5f);
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER);
        l.setBackgroundResource(R.drawable.panel_bg);
        l.setPadding(pad, pad, pad, pad);

        loadingView = l;
        l.addView(new ProgressSpinner(this), new LinearLayout.LayoutParams(loadingBarSize, loadingBarSize));
        container.addView(loadingView);

        ((TextView) findViewById(R.id.gift_group_title)).setText(campaign.getString("title"));
        ((TextView) findViewById(R.id.gift_group_contributed)).setText(GroupGiftActivity.formatPrice(campaign.getString("contributed_amount")));
        ((TextView) findViewById(R.id.gift_group_total)).setText(getString(R.string.group_gift_total_price,
                GroupGiftActivity.formatPrice(campaign.getString("total_price"))));

        try {
            // The progress bar weight is the funded fraction, floored at 0.01 so a sliver shows
            // even when nothing has been contributed; 25 of 100 gives 0.25. Any parse or layout
            // failure is ignored and the bar keeps its layout weight.
            float weight = Math.max(0.01f, Float.valueOf(campaign.getString("contributed_amount")) / Float.valueOf(campaign.getString("total_price")));
            ((LinearLayout.LayoutParams) findViewById(R.id.progress_percent).getLayoutParams()).weight = weight;
        } catch (Throwable e) {
        }

        ((TextView) findViewById(R.id.contribution_range)).setText(getString(R.string.group_gift_contribution_range, minAmountText, maxAmountText));

        amountInput = (EditText) findViewById(R.id.contribute_amount);
        // The initial text is set before the watcher is attached, so it is not reformatted or
        // validated here.
        amountInput.setText(currencyFormat.format(minAmount));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Reformats the typed digits as a dollar amount with two decimals.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only digits are kept, so a decimal point typed by the user is dropped and the
                // last two digits always become cents.
                String strValue = "" + s.toString().replaceAll("[^\\d]", "");
                StringBuilder sb = new StringBuilder(strValue);
                // Leading zeros are stripped while more than three digits remain, then the string
                // is padded to three, so "" becomes "0.00" and "0050" becomes "0.50".
                while (sb.length() > 3 && sb.charAt(0) == '0') {
                    sb.deleteCharAt(0);
                }
                while (sb.length() < 3) {
                    sb.insert(0, '0');
                }
                // Example: appending 7 to "$5.00" gives the digits "5007", which become "$50.07".
                sb.insert(sb.length() - 2, '.');
                sb.insert(0, '$');
                // The watcher is removed while the text is rewritten so the change does not call
                // onTextChanged again; the caret is then moved to the end.
                amountInput.removeTextChangedListener(this);
                amountInput.setTextKeepState(sb.toString());
                amountInput.setSelection(sb.length());
                amountInput.addTextChangedListener(this);
                // Refreshes the amount message on every edit; the return value is not used here.
                isAmountValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both buttons go through onClick to adjustAmount with a step of one dollar.
        findViewById(R.id.minus_button).setOnClickListener(this);
        findViewById(R.id.plus_button).setOnClickListener(this);

        // Gateway choice: either the campaign flag or a payment_gateway string matched
        // case-insensitively.
        isWePay = campaign.getBoolean("wepay_merchant_item") || "WePay".equalsIgnoreCase(campaign.getString("payment_gateway"));
        // The loader chosen next by isWePay stores its map in selectedCard and reveals the card
        // section; on error it shows the message and closes the screen.
        useSandbox = campaign.getMap("sale_item").getInt("sale_id") == 7;

        (isWePay ? new WePayCardLoader(this, useSandbox) : new CardLoader(this)).load(new ApiCallback() {
            @Override
            public void onSuccess(ResponseMap data) {
                // The loader result replaces selectedCard, and refreshCardSection reads it
                // straight away.
                selectedCard = data;
                refreshCardSection();
            }

            @Override
            public void onError(String error) {
                // Without card data the form cannot be paid, so an error closes the screen.
                Toast.makeText(GroupGiftContributeActivity.this, error, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    protected boolean useDefaultPageLayout() {
        return true;
    }

    /**
     * Swaps the loading panel for the card section and picks its view. With isWePay, only the
     * first entry of wepay_cards is offered as the saved card; otherwise the presence of
     * card_last_digits decides. With no saved card, the use_card link is hidden and the new-card
     * form is shown.
     */
    private void refreshCardSection() {
        loadingView.setVisibility(View.GONE);
        cardSection.setVisibility(View.VISIBLE);

        if (isWePay) {
            final ResultList cards = selectedCard.getList("wepay_cards");
            if (cards != null && cards.size() > 0) {
                final ResponseMap card = cards.get(0);
                findViewById(R.id.use_card).setVisibility(View.VISIBLE);
                showCardSummary(card);
            } else {
                findViewById(R.id.use_card).setVisibility(View.GONE);
                showNewCardForm();
            }
        } else {
            if (selectedCard.containsKey("card_last_digits")) {
                showSavedCard();
            } else {
                findViewById(R.id.use_card).setVisibility(View.GONE);
                showNewCardForm();
            }
        }
    }

    /**
     * Parses the field without its dollar sign, adds the step and clamps the result into
     * [minAmount, maxAmount]. Example with range 5 to 13: "$12.34" plus 1 gives 13.34, clamped to
     * 13 and shown as $13.00. An unparsable field counts as 0, so plus gives 1, which is raised to
     * the minimum.
     */
    private void adjustAmount(int increment) {
        double amount = 0;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().replace("$", ""));
        } catch (Throwable e) {
        }

        amount += increment;

        if (amount > maxAmount) {
            amount = maxAmount;
        } else if (amount < minAmount) {
            amount = minAmount;
        }

        // setText fires the watcher, which reformats and re-validates the amount.
        amountInput.setText(currencyFormat.format(amount));
    }

    /**
     * Validates the current amount, writes the reason into amount_message and clears it when
     * valid. Checks run in order: parse failure, below minimum, above maximum, then a leftover
     * under one dollar. Example with maximum 20: 19.50 leaves 0.50 and is rejected, while 19.00
     * and 20.00 pass.
     */
    private boolean isAmountValid() {
        TextView tw = (TextView)findViewById(R.id.amount_message);

        boolean valid = false;
        double value;

        try {
            value = Double.parseDouble(amountInput.getText().toString().replace("$", ""));
        } catch (Throwable e) {
            tw.setText(R.string.group_gift_invalid_amount);
            return valid;
        }

        if (value < minAmount) {
            tw.setText(getString(R.string.group_gift_minimum_amount, minAmountText));
        } else if (value > maxAmount) {
            tw.setText(getString(R.string.group_gift_maximum_amount, maxAmountText));
        } else if (maxAmount - value < 1.0 && maxAmount - value > 0) {
            tw.setText(R.string.group_gift_one_dollar_remains);
        } else {
            valid = true;
            tw.setText(null);
        }

        return valid;
    }

    /**
     * Only the two step buttons are wired to this listener; any other id falls through with no
     * action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minus_button:
                adjustAmount(-1);
                break;
            case R.id.plus_button:
                adjustAmount(1);
                break;
        }
    }

    /**
     * Pays with the saved card fields held in selectedCard. The amount is checked first; on
     * failure a toast shows, focus returns to the field and no request is sent.
     */
    private void payWithSavedCardDetails() {
        if (!isAmountValid()) {
            Toast.makeText(this, R.string.invalid_amount_input, Toast.LENGTH_SHORT).show();
            amountInput.requestFocus();
            return;
        }

        // Sent as the field text without its dollar sign, e.g. "12.50".
        String amount = amountInput.getText().toString().replace("$", "");

        // Unlike payWithSavedCard, this request is built with false rather than useSandbox.
        ApiRequest2 apiRequest = new ApiRequest2(this, false);

        // Parameters are "key:value" strings; the last entry is null unless the request's sandbox
        // flag is set.
        apiRequest.params = new String[] {
            "campaign_id:" + campaignId,
            "amount:" + amount,
            "card_last_digits:" + (String) selectedCard.get("card_last_digits"),
            "card_type:" + (String) selectedCard.get("card_type"),
            "card_expiration:" + (String) selectedCard.get("card_expiration"),
            apiRequest.sandbox ? "usesandbox:True" : null
        };
        // The dialog is dismissed in both the success and the error callback.
        final FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this);

        apiRequest.execute(new ApiCallback() {
            @Override
            public void onSuccess(ResponseMap obj) {
                // On success, the response's campaign map is serialized into the "campaign" extra,
                // the same format onCreate reads, and returned with RESULT_OK.
                dialog.dismiss();
                Toast.makeText(GroupGiftContributeActivity.this, R.string.group_gift_succsess, Toast.LENGTH_LONG).show();
                Intent result = new Intent();
                result.putExtra("campaign", ((ResponseMap)obj.get("campaign")).toBytes());
                setResult(Activity.RESULT_OK, result);
                finish();
            }

            @Override
            public void onError(String error) {
                // On failure the screen stays open so the user can try again.
                dialog.dismiss();
                Toast.makeText(GroupGiftContributeActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Pays with an entry from the loader's card list, identified by card_saved_id and its last
     * digits, and honors useSandbox. Validation and result handling match payWithSavedCardDetails.
     */
    private void payWithSavedCard(final ResponseMap cardData) {
        if (!isAmountValid()) {
            Toast.makeText(this, R.string.invalid_amount_input, Toast.LENGTH_SHORT).show();
            amountInput.requestFocus();
            return;
        }
        final String amount = amountInput.getText().toString().replace("$", "");

        ApiRequest2 apiRequest = new ApiRequest2(this, this.useSandbox);

        apiRequest.params = new String[] {
            "campaign_id:" + this.campaignId,
            "amount:" + amount,
            "card_last_digits:" + cardData.getString("card_last_digits"),
            "card_saved_id:" + cardData.getInt("card_saved_id"),
            apiRequest.sandbox ? "usesandbox:True" : null
        };
        final FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this);

        apiRequest.execute(new ApiCallback() {
            @Override
            public void onSuccess(ResponseMap obj) {
                dialog.dismiss();
                Toast.makeText(GroupGiftContributeActivity.this, R.string.group_gift_succsess, Toast.LENGTH_LONG).show();
                Intent result = new Intent();
                result.putExtra("campaign", ((ResponseMap)obj.get("campaign")).toBytes());
                setResult(Activity.RESULT_OK, result);
                finish();
            }

            @Override
            public void onError(String error) {
                dialog.dismiss();
                Toast.makeText(GroupGiftContributeActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Writes the card summary into payment_card_stats; does nothing if that view is absent or is
     * not a TextView.
     */
    private void setStatusText(CharSequence text) {
        View twStatus = findViewById(R.id.payment_card_stats);
        if (twStatus != null && twStatus instanceof TextView) {
            ((TextView) twStatus).setText(text);
        }
    }

    /**
     * Fills a spinner with count consecutive integers starting at start, so start 1 and count 12
     * yields "1" to "12". The adapter paints the closed spinner's text opaque dark gray; dropdown
     * rows use the platform dropdown layout.
     */
    private void fillSpinner(int spinnerId, int start, int count) {
        final String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.valueOf(start + i);
        }

        Spinner spinner = (Spinner) findViewById(spinnerId);
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_spinner_item, android.R.id.text1, items) {
            @Override
            public View getView(int i, View view, ViewGroup viewgroup) {
                View v = super.getView(i, view, viewgroup);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(0xFF333333);
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Summary for the card in selectedCard: type, masked number with the last digits, holder name
     * and expiration. It rebinds change_card to the new-card form, use_card back to this summary
     * and nextstep to payWithSavedCardDetails. Each setOnClickListener replaces the previous
     * listener, so switching views switches what nextstep does.
     */
    private void showSavedCard() {
        findViewById(R.id.payment_card_summary).setVisibility(View.VISIBLE);
        findViewById(R.id.payment_card_detail).setVisibility(View.GONE);
        findViewById(R.id.payment_card_add_use).setVisibility(View.GONE);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append((String) selectedCard.get("card_type")).append("\n");
        sb.append("XXXX-XXXX-XXXX-").append((String) selectedCard.get("card_last_digits")).append('\n');
        sb.append(getString(R.string.checkout_card_holder_name)).append(": ").append((String) selectedCard.get("card_holder_name")).append('\n');
        sb.append(getString(R.string.checkout_card_expiration)).append(": ").append((String) selectedCard.get("card_expiration"));

        setStatusText(sb);

        View twChange = findViewById(R.id.change_card);
        ViewEffects.applyEffect(twChange, "darken");
        twChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewCardForm();
            }
        });

        View twUse = findViewById(R.id.use_card);
        twUse.setVisibility(View.VISIBLE);
        ViewEffects.applyEffect(twUse, "darken");
        twUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavedCard();
            }
        });

        findViewById(R.id.nextstep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithSavedCardDetails();
            }
        });
    }

    /**
     * Shows the entry form and rebuilds the expiry and country spinners every time, which resets
     * earlier selections. nextstep is rebound to the submit path that matches isWePay.
     */
    private void showNewCardForm() {
        findViewById(R.id.payment_card_summary).setVisibility(View.GONE);
        findViewById(R.id.payment_card_detail).setVisibility(View.VISIBLE);
        findViewById(R.id.payment_card_add_use).setVisibility(View.VISIBLE);

        // Date.getYear counts from 1900, so adding 1900 gives the current year; twenty years
        // starting from it are offered.
        fillSpinner(R.id.expiration_year, new Date().getYear() + 1900, 20);
        fillSpinner(R.id.expiration_month, 1, 12);

        countrySpinner = (Spinner) findViewById(R.id.country);
        countryAdapter = new CountryAdapter(this);
        countrySpinner.setAdapter(countryAdapter);
        // Starts at the adapter's preselected country and syncs the state control before the
        // listener is attached.
        countrySpinner.setSelection(countryAdapter.selectedIndex);
        updateStateField(countryAdapter.selectedIndex);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateStateField(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.nextstep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWePay) {
                    submitWePayCard();
                } else {
                    submitBalancedCard();
                }
            }
        });

        // The form's back3 control is not used on this screen.
        findViewById(R.id.back3).setVisibility(View.GONE);
    }

    /**
     * US addresses use the state spinner; every other country gets a free-text state field.
     */
    private void updateStateField(int position) {
        String code = countryAdapter.getCountryCode(position);
        if ("US".equalsIgnoreCase(code)) {
            findViewById(R.id.state_spinner).setVisibility(View.VISIBLE);
            findViewById(R.id.state_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.state_spinner).setVisibility(View.GONE);
            findViewById(R.id.state_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trims the field and writes the trimmed text back, so later reads see the trimmed value.
     * Empty text shows a toast naming the field in lower case, focuses the field and returns
     * false.
     */
    private boolean checkRequired(TextView tw, String desc) {
        String text = tw.getText().toString().trim();
        tw.setText(text);
        if (text.length() == 0) {
            Toast.makeText(this, getString(R.string.required_field, desc.toLowerCase()), Toast.LENGTH_SHORT).show();
            tw.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Summary for an entry from wepay_cards, showing its name and holder. It rebinds change_card,
     * use_card and nextstep the same way showSavedCard does, but nextstep pays through
     * payWithSavedCard with this card.
     */
    private void showCardSummary(final ResponseMap card) {
        findViewById(R.id.payment_card_summary).setVisibility(View.VISIBLE);
        findViewById(R.id.payment_card_detail).setVisibility(View.GONE);
        findViewById(R.id.payment_card_add_use).setVisibility(View.GONE);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(card.getString("card_name")).append("\n");
        sb.append(card.getString("card_holder_name"));

        setStatusText(sb);

        View twChange = findViewById(R.id.change_card);
        ViewEffects.applyEffect(twChange, "darken");
        twChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewCardForm();
            }
        });

        View twUse = findViewById(R.id.use_card);
        twUse.setVisibility(View.VISIBLE);
        ViewEffects.applyEffect(twUse, "darken");
        twUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardSummary(card);
            }
        });

        findViewById(R.id.nextstep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithSavedCard(card);
            }
        });
    }

    /**
     * Registers a new card in two requests. First the form is turned into JSON and posted to
     * wepay_endpoint_uri; then the returned credit_card_id is sent with the campaign and amount as
     * new_card_id. The amount is checked first, then each required field in on-screen order, and
     * the first failure stops with a toast and sends no request.
     */
    private void submitWePayCard() {
        if (!isAmountValid()) {
            Toast.makeText(this, R.string.invalid_amount_input, Toast.LENGTH_SHORT).show();
            amountInput.requestFocus();
            return;
        }
        final String amount = amountInput.getText().toString().replace("$", "");

        JSONObject obj = new JSONObject();
        try {
            // The client id and email come from the loader result, not from the form.
            obj.put("client_id", selectedCard.getString("wepay_client_id"));
            obj.put("email", selectedCard.getString("user_email"));

            TextView twName = (TextView) findViewById(R.id.card_holder_name);
            if (!checkRequired(twName, getString(R.string.checkout_name_on_card))) {
                return;
            }
            obj.put("user_name", twName.getText().toString());

            TextView twCardNumber = (TextView) findViewById(R.id.card_text);
            if (!checkRequired(twCardNumber, getString(R.string.checkout_card_number))) {
                return;
            }
            obj.put("cc_number", twCardNumber.getText().toString());

            TextView twCVV = (TextView) findViewById(R.id.cvv_text);
            if (!checkRequired(twCVV, getString(R.string.checkout_cvv))) {
                return;
            }
            obj.put("cvv", twCVV.getText().toString());

            Spinner spExp = (Spinner) findViewById(R.id.expiration_month);
            // Month and year are sent as the spinner strings, e.g. "3" and the four-digit year.
            obj.put("expiration_month", spExp.getSelectedItem().toString());

            spExp = (Spinner) findViewById(R.id.expiration_year);
            obj.put("expiration_year", spExp.getSelectedItem().toString());

            JSONObject addr = new JSONObject();
            try {
                TextView twAddress1 = (TextView) findViewById(R.id.address_text1);
                if (!checkRequired(twAddress1, getString(R.string.checkout_card_address_1))) {
                    return;
                }
                addr.put("address1", twAddress1.getText().toString());

                TextView twAddress2 = (TextView) findViewById(R.id.address_text2);
                // The second address line is optional and only added when non-empty; it is not
                // trimmed.
                if (twAddress2.getText().length() > 0) {
                    addr.put("address2", twAddress2.getText().toString());
                }

                TextView twCity = (TextView) findViewById(R.id.city_text);
                if (!checkRequired(twCity, getString(R.string.checkout_card_city))) {
                    return;
                }
                addr.put("city", twCity.getText().toString());

                int pos = countrySpinner.getSelectedItemPosition();
                // A negative position means nothing is selected in the country spinner.
                if (pos < 0) {
                    Toast.makeText(this, getString(R.string.required_field, getString(R.string.checkout_card_country).toLowerCase()), Toast.LENGTH_SHORT).show();
                    countrySpinner.requestLayout();
                    return;
                }

                String country = countryAdapter.getCountryCode(countrySpinner.getSelectedItemPosition());
                addr.put("country", country);

                if (country.equalsIgnoreCase("US")) {
                    Spinner spState = (Spinner) findViewById(R.id.state_spinner);
                    pos = spState.getSelectedItemPosition();
                    // Position 0 is rejected and position n maps to states[n - 1], so the
                    // spinner's entries are offset by one from the states array.
                    if (pos <= 0) {
                        Toast.makeText(this, R.string.group_gift_select_state, Toast.LENGTH_SHORT).show();
                        spState.requestLayout();
                        return;
                    }

                    String[] values = getResources().getStringArray(R.array.states);
                    String selectedValue = values[pos - 1];
                    addr.put("state", twCity.getText().toString());
                    addr.put("state", selectedValue);

                    TextView twZip = (TextView) findViewById(R.id.zip_text);
                    if (!checkRequired(twZip, getString(R.string.checkout_card_zip_code))) {
                        return;
                    }
                    addr.put("zip", twZip.getText().toString());
                } else {
                    TextView twState = (TextView) findViewById(R.id.state_text);
                    if (twState.getText().toString().trim().length() == 0) {
                        // Outside the US a blank state falls back to the city as region, and the
                        // code is sent under postcode instead of zip.
                        addr.put("region", addr.get("city"));
                    } else {
                        addr.put("region", twState.getText().toString());
                    }
                    TextView twPostcode = (TextView) findViewById(R.id.zip_text);
                    if (!checkRequired(twPostcode, getString(R.string.checkout_card_zip_code))) {
                        return;
                    }
                    addr.put("postcode", twPostcode.getText().toString());
                }
            } catch (JSONException e) {
            }
            obj.put("address", addr);
        } catch (JSONException e) {
        }

        final FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this);
        // Serialized once after validation. The dialog stays up across both requests and is
        // dismissed in each terminal callback.
        final String json = obj.toString();

        JsonPostRequest request = new JsonPostRequest(selectedCard.getString("wepay_endpoint_uri"), json);
        request.execute(new ApiCallback() {
            @Override
            public void onSuccess(ResponseMap cardMap) {
                // Id of the new card returned by the card endpoint; the contribution request then
                // uses useSandbox, like payWithSavedCard.
                final String newCardId = (String) cardMap.get("credit_card_id");

                ApiRequest2 apiRequest = new ApiRequest2(GroupGiftContributeActivity.this, useSandbox);

                apiRequest.params = new String[] {
                    "campaign_id:" + campaignId,
                    "amount:" + amount,
                    "new_card_id:" + newCardId,
                    apiRequest.sandbox ? "usesandbox:True" : null
                };

                apiRequest.execute(new ApiCallback() {
                    @Override
                    public void onSuccess(ResponseMap obj) {
                        dialog.dismiss();
                        Toast.makeText(GroupGiftContributeActivity.this, R.string.group_gift_succsess, Toast.LENGTH_LONG).show();
                        Intent result = new Intent();
                        result.putExtra("campaign", ((ResponseMap)obj.get("campaign")).toBytes());
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        dialog.dismiss();
                        Toast.makeText(GroupGiftContributeActivity.this, error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void onError(String error) {
                // A failure at the card step leaves the screen open with the form still filled in.
                dialog.dismiss();
                Toast.makeText(GroupGiftContributeActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Form-encoded variant: fields are appended as key=value pairs through Uri.encode and posted
     * to balanced_marketplace_uri. The returned uri is then sent as card_uri, with the request
     * built with false for sandbox. Validation order and the stop-at-first-failure rule match
     * submitWePayCard.
     */
    private void submitBalancedCard() {
        if (!isAmountValid()) {
            Toast.makeText(this, R.string.invalid_amount_input, Toast.LENGTH_SHORT).show();
            amountInput.requestFocus();
            return;
        }

        final String amount = amountInput.getText().toString().replace("$", "");

        StringBuilder sb = new StringBuilder();

        TextView twName = (TextView) findViewById(R.id.card_holder_name);
        if (!checkRequired(twName, getString(R.string.checkout_name_on_card))) {
            return;
        }
        sb.append("name=").append(Uri.encode(twName.getText().toString()));

        TextView twCardNumber = (TextView) findViewById(R.id.card_text);
        if (!checkRequired(twCardNumber, getString(R.string.checkout_card_number))) {
            return;
        }
        sb.append("&card_number=").append(Uri.encode(twCardNumber.getText().toString()));

        TextView twCVV = (TextView) findViewById(R.id.cvv_text);
        if (!checkRequired(twCVV, getString(R.string.checkout_cvv))) {
            return;
        }
        sb.append("&security_code=").append(Uri.encode(twCVV.getText().toString()));

        Spinner spExp = (Spinner) findViewById(R.id.expiration_month);
        sb.append("&expiration_month=").append(Uri.encode(spExp.getSelectedItem().toString()));

        spExp = (Spinner) findViewById(R.id.expiration_year);
        sb.append("&expiration_year=").append(Uri.encode(spExp.getSelectedItem().toString()));

        TextView twAddress1 = (TextView) findViewById(R.id.address_text1);
        if (!checkRequired(twAddress1, getString(R.string.checkout_card_address_1))) {
            return;
        }
        sb.append("&street_address=").append(Uri.encode(twAddress1.getText().toString()));

        TextView twAddress2 = (TextView) findViewById(R.id.address_text2);
        if (twAddress2.getText().length() > 0) {
            // The second address line is joined onto street_address with an encoded space, so "1
            // Main St" and "Apt 2" become "1%20Main%20St%20Apt%202".
            sb.append("%20").append(Uri.encode(twAddress2.getText().toString()));
        }

        TextView twCity = (TextView) findViewById(R.id.city_text);
        if (!checkRequired(twCity, getString(R.string.checkout_card_city))) {
            return;
        }

        TextView twZip = (TextView) findViewById(R.id.zip_text);
        if (!checkRequired(twZip, getString(R.string.checkout_card_zip_code))) {
            return;
        }
        sb.append("&postal_code=").append(Uri.encode(twZip.getText().toString()));

        int pos = countrySpinner.getSelectedItemPosition();
        if (pos < 0) {
            Toast.makeText(this, getString(R.string.required_field, getString(R.string.checkout_card_country).toLowerCase()), Toast.LENGTH_SHORT).show();
            countrySpinner.requestLayout();
            return;
        }
        // This path sends the three-letter ISO code from the adapter's country list, while
        // submitWePayCard sends getCountryCode.
        String balancedCode = countryAdapter.countries.get(countrySpinner.getSelectedItemPosition()).iso3Code;
        sb.append("&country_code=").append(Uri.encode(balancedCode));

        final FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this);
        final String formData = sb.toString();

        FormPostRequest request = new FormPostRequest(selectedCard.getString("balanced_marketplace_uri"), formData);
        request.execute(new ApiCallback() {
            @Override
            public void onSuccess(ResponseMap cardData) {
                // The uri of the created card is passed on unchanged as card_uri.
                String uri = (String) cardData.get("uri");

                ApiRequest2 apiRequest = new ApiRequest2(GroupGiftContributeActivity.this, false);

                apiRequest.params = new String[] {
                    "campaign_id:" + campaignId,
                    "amount:" + amount,
                    "card_uri:" + uri,
                    apiRequest.sandbox ? "usesandbox:True" : null
                };

                apiRequest.execute(new ApiCallback() {
                    @Override
                    public void onSuccess(ResponseMap obj) {
                        // Same completion as the other payment paths: the updated campaign bytes
                        // go back with RESULT_OK and the screen closes.
                        dialog.dismiss();
                        Toast.makeText(GroupGiftContributeActivity.this, R.string.group_gift_succsess, Toast.LENGTH_LONG).show();
                        Intent result = new Intent();
                        result.putExtra("campaign", ((ResponseMap)obj.get("campaign")).toBytes());
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        dialog.dismiss();
                        Toast.makeText(GroupGiftContributeActivity.this, error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void onError(String error) {
                dialog.dismiss();
                Toast.makeText(GroupGiftContributeActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
