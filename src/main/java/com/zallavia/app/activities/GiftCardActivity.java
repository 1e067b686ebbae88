/*
 * Lets a user redeem a gift card code and buy a new gift card. onCreate picks a layout, sends both
 * buttons to the activity's own onClick, and redeems at once when the launching intent carries a
 * long enough "code" extra. redeemCode and the purchase form each show a progress dialog, start a
 * FancyApi request and act in its listener: a redeem success clears the field and reports the
 * credited amount, and a purchase success opens SaleCartActivity with the returned cart.
 * showPurchaseDialog is static and takes any FancyActivity, so other screens can open the same
 * form.
 */
package com.zallavia.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.activities.home.TabHomeActivity;
import app.api.request.FancyApi;
import app.ui.util.DeviceUtils;
import com.zallavia.app.widgets.NicerProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Toast;

/**
 * The activity is its own click listener; onClick tells the two buttons apart by view id.
 */
public class GiftCardActivity extends FancyActivity implements View.OnClickListener
{
    // when set, Up relaunches TabHomeActivity before finishing
    private boolean fromTopActivity = false;
    /**
     * Holds the code typed or passed in; redeemCode reads it trimmed, and a successful redeem
     * empties it.
     */
    private TextView codeView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Both layouts must define giftcard_code, giftcard_redeem_button and giftcard_purchase,
        // because the lookups below use the findViewById results directly.
        setContentView(DeviceUtils.isTablet() ? 
                R.layout.giftcard_redeem : R.layout.giftcard_redeem_mobile);
        
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.giftcard_title);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        
        codeView = (TextView) findViewById(R.id.giftcard_code);
        findViewById(R.id.giftcard_redeem_button).setOnClickListener(this);
        findViewById(R.id.giftcard_purchase).setOnClickListener(this);
        
        final Intent intent = getIntent();
        final String initialcode = intent.getStringExtra("code");
        codeView.setText(initialcode);
        // Defaults to false when the launching intent lacks the extra.
        fromTopActivity = intent.getBooleanExtra("topactivity", false);
        // This test is on the raw extra, while redeemCode trims first: "  ab  " passes here with
        // length 6 but trims to 2, so redeemCode only shows the too-short toast.
        if (initialcode != null && initialcode.length() >= 5) {
            redeemCode();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // Up always finishes this screen; only the relaunch of the home tab depends on
        // fromTopActivity.
        case android.R.id.home:
            if (fromTopActivity) {
                final Intent intent = new Intent(this, TabHomeActivity.class);
                // CLEAR_TOP brings an existing TabHomeActivity forward and drops what sits above it,
                // rather than stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view)
    {
        // Views with any other id fall through and nothing happens.
        switch (view.getId()) {
        case R.id.giftcard_redeem_button:
            redeemCode();
            break;
        case R.id.giftcard_purchase:
            showPurchaseDialog(this);
            break;
        }
    }
    
    /**
     * Codes shorter than five characters after trimming never reach the server and get a toast
     * naming the code field instead. Otherwise a progress dialog stays up until the request
     * answers with a result or an error.
     */
    private void redeemCode() {
        final String code = codeView.getText().toString().trim();
        if (code.length() < 5) {
            Toast.makeText(this, getString(
                        R.string.sale_shipping_missing,
                        getString(R.string.giftcard_code_hint).toLowerCase()), Toast.LENGTH_SHORT).show();
        } else {
            final NicerProgressDialog progress = NicerProgressDialog.show(this);
            new FancyApi.RedeemGiftCard(this, code).start(new FancyApi.ApiListener()
            {

                @Override
                public void onResult(FancyApi.ResponseMap thing)
                {
                    codeView.setText(null);
                    progress.dismiss();
                    // Builds the figure for the done message from "payable" and "currency_code".
                    // Traced: payable "25.00" with currency "usd" gives "$25.00 usd", since the
                    // comparison ignores case; with "EUR" it gives "25.00 EUR".
                    String dollar = thing.getString("payable");
                    final String currency = thing.getString("currency_code");
                    if (dollar != null) {
                        // only USD amounts get a leading "$"
                        if ("USD".equalsIgnoreCase(currency)) {
                            dollar = "$" + dollar + " " + currency;
                        } else {
                            dollar = dollar + " " + currency;
                        }
                    } else {
                        // With no payable value, the word "amount" fills the message's placeholder
                        // instead of a figure.
                        dollar = "amount";
                    }
                    Toast.makeText(GiftCardActivity.this, getString(
                            R.string.giftcard_redeem_done, dollar), Toast.LENGTH_LONG).show();
                }
                
                @Override
                public void onError(String error)
                {
                    // The typed code is kept on error, so the user can correct it and retry.
                    progress.dismiss();
                    Toast.makeText(GiftCardActivity.this, error, Toast.LENGTH_SHORT).show();
                } 

                @Override
                public void onCancel()
                {
                }
            });
        }
        
    }
    /**
     * Builds and shows a purchase form over the given activity. The Send button checks name, then
     * email, then message, and stops at the first failure with a toast while the form stays open.
     */
    public static void showPurchaseDialog(final FancyActivity activity) {
        // Face values in whole dollars; labels follows the same order, so one spinner position
        // indexes both arrays, giving labels "$10" through "$1000".
        final int[] amounts = new int[] {10, 25, 50, 100, 250, 500, 1000};
        final String[] labels = new String[amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            labels[i] = "$" + amounts[i];
        }
        
        final View view= activity.getLayoutInflater().inflate(
                DeviceUtils.isTablet() ? 
                      R.layout.giftcard_purchase : R.layout.giftcard_purchase_mobile, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.giftcard_purchase);
        // getView recolors each returned view that is a TextView to one fixed opaque color; other
        // view types pass through unchanged.
        final ArrayAdapter<String> adapter = 
                new ArrayAdapter<String>(activity, R.layout.simple_spinner_item, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);
                if (v instanceof TextView) 
                {
                    ((TextView) v).setTextColor(0xff333333);
                }
                return v;
            }
        };
        
        builder.setView(view);
        // Created before the listeners below because the cancel button and the success callback
        // both capture this dialog to dismiss it.
        final Dialog dialog = builder.create();
        Spinner spinner = (Spinner) view.findViewById(R.id.giftcard_value);
        spinner.setAdapter(adapter);
        // Position 2 preselects the third amount, 50, shown as "$50".
        spinner.setSelection(2);
        // button2 only closes the form; nothing is sent.
        view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Reads the value through the same index the labels use: position 3 gives 100,
                // sent as the string "100".
                final int amount = amounts[spinner.getSelectedItemPosition()];
                final String recipient_email = ((TextView) view.findViewById(R.id.giftcard_recipient_email))
                        .getText().toString().trim();
                final String recipient_name = ((TextView) view.findViewById(R.id.giftcard_recipient_name))
                        .getText().toString().trim();
                final String message = ((TextView) view.findViewById(R.id.giftcard_message))
                        .getText().toString().trim();
                final String amount_s = String.valueOf(amount);
                
                if (recipient_name.length() == 0) {
                    Toast.makeText(activity, activity.getString(
                            R.string.form_field_missing, 
                            activity.getString(R.string.giftcard_recipient_name).toLowerCase()), 
                            Toast.LENGTH_SHORT).show();
                    ((TextView) view.findViewById(R.id.giftcard_recipient_name)).requestLayout();
                } else {
                    // Accepts a local part of letters, digits, underscore, hyphen or plus in
                    // dot-separated runs, then @, then domain labels of letters, digits or
                    // hyphens; the last label must follow a dot and be two or more letters, so a
                    // domain whose final label is one letter or holds a digit is rejected.
                    Pattern emailPattern = Pattern
                            .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
                    Matcher emailMatcher = emailPattern.matcher(recipient_email);
                    
                    if (recipient_email.length() == 0 || !emailMatcher.matches()) {
                        Toast.makeText(activity, activity
                                .getString(R.string.signup_error_email_invalid), 
                                Toast.LENGTH_SHORT).show();
                        ((TextView) view.findViewById(R.id.giftcard_recipient_email)).requestLayout();
                    }
                    else if (message.length() == 0) {
                        Toast.makeText(activity, activity.getString(
                                R.string.form_field_missing, 
                                activity.getString(R.string.giftcard_message).toLowerCase()), 
                                Toast.LENGTH_SHORT).show();
                        ((TextView) view.findViewById(R.id.giftcard_message)).requestLayout();
                    } else {
                        final NicerProgressDialog progress = NicerProgressDialog.show(activity);

                        final FancyApi.CartItemRequest request = new FancyApi.CartItemRequest(activity);
                        // The amount goes out as its decimal string along with the three trimmed
                        // fields.
                        request.setGiftParams(amount_s, recipient_name, recipient_email, message);
                        
                        request.start(new FancyApi.ApiListener()
                        {
                            @Override
                            public void onResult(FancyApi.ResponseMap carts)
                            {
                                progress.dismiss();
                                // Both dialogs close before the cart screen opens, so the purchase
                                // form does not outlive a successful request.
                                dialog.dismiss();
                                
                                final Intent intent = new Intent(activity, SaleCartActivity.class);  
                                // The returned cart is handed on as bytes in the "cart" extra.
                                intent.putExtra("cart", carts.toBytes());  
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onError(String error)
                            {
                                // Only the progress dialog closes on error, leaving the form and
                                // its entries in place for another try.
                                progress.dismiss();
                                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancel()
                            {
                            }
                        });
                    }
                }
            }
        });
        dialog.show();
    }
}
