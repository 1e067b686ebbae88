/*
 * Collects a gift card's recipient name, email, message and dollar amount, checks them, and sends
 * a payment request whose response is passed to the checkout screen. initViews finds the form
 * rows, fills the amount spinner and installs the submit handler; resetForm is called last because
 * it writes to those rows. When checkout returns OK, the confirmation screen opens. Then either
 * the form is cleared, when hosted in the tab home activity, or the host activity is finished.
 */
package app.home;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.app.R;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.activities.payment.UnifiedConfirmationActivity;
import com.zallavia.app.widgets.styled.StyledTableInfoRow;
import com.zallavia.app.widgets.styled.StyledTableTextFieldRow;
import com.zallavia.app.widgets.styled.StyledTableTextInfoRow;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.util.StringUtils;
import app.api.request.FancyApi.StripePayment;
import app.data.UserParser;
import app.ui.base.BaseScrollFragment;

public class GiftCardFragment extends BaseScrollFragment {
    /**
     * Request code for the checkout screen; onActivityResult compares against the literal 5001, so
     * the two must stay equal.
     */
    public static int checkoutRequestCode = 5001;
    public StyledTableInfoRow errorRow;
    public StyledTableTextFieldRow recipientNameRow;
    public StyledTableTextFieldRow emailRow;
    public StyledTableTextFieldRow messageRow;
    public StyledTableTextInfoRow amountRow;
    /**
     * When true, the next onStart clears the form and then clears this flag.
     */
    public boolean resetPending;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_giftcard;
    }

    @Override
    public void initViews() {
        FragmentActivity activity = getActivity();
        this.scrollView.setVerticalScrollBarEnabled(false);
        this.errorRow = (StyledTableInfoRow) findChildView(R.id.buy_giftcard_error_message);
        this.recipientNameRow = (StyledTableTextFieldRow) findChildView(R.id.buy_giftcard_recipient_name);
        this.emailRow = (StyledTableTextFieldRow) findChildView(R.id.buy_giftcard_email);
        this.messageRow = (StyledTableTextFieldRow) findChildView(R.id.buy_giftcard_message);
        this.amountRow = (StyledTableTextInfoRow) findChildView(R.id.buy_giftcard_amount);
        // amounts and labels share indexes, and the spinner position selects amounts[position].
        // Example: position 2 shows "$50" and sends 50.
        final int[] amounts = {10, 25, 50, 100, 250, 500, 1000};
        String[] labels = new String[7];
        for (int i = 0; i < 7; i++) {
            labels[i] = StringUtils.builder("$").append(amounts[i]).toString();
        }
        // 16908308 is android.R.id.text1, the TextView in each item layout that receives a label.
        this.amountRow.setAdapter(new ArrayAdapter(activity, R.layout.spinner_borderless_item, 16908308, labels), null);
        findChildView(R.id.buy_giftcard_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is checked even after one fails, so all bad rows get highlighted.
                // requestFocus runs only while valid is still true, so focus lands on the first
                // failing row.
                boolean valid;
                if (UserParser.isBlank(recipientNameRow.getText().toString())) {
                    recipientNameRow.setHighlighted(true);
                    recipientNameRow.requestFocus();
                    valid = false;
                } else {
                    recipientNameRow.setHighlighted(false);
                    valid = true;
                }
                String email = emailRow.getText().toString();
                if (UserParser.isBlank(email)) {
                    emailRow.setHighlighted(true);
                    if (valid) {
                        emailRow.requestFocus();
                    }
                    valid = false;
                } else if (UserParser.isValidEmail(email)) {
                    emailRow.clearMessage();
                } else {
                    showToast(getString(R.string.alm_giftcard_invalid_email));
                    emailRow.setHighlighted(true);
                    if (valid) {
                        emailRow.requestFocus();
                    }
                    valid = false;
                }
                if (UserParser.isBlank(messageRow.getText().toString())) {
                    messageRow.setHighlighted(true);
                    if (valid) {
                        messageRow.requestFocus();
                    }
                    valid = false;
                } else {
                    messageRow.setHighlighted(false);
                }
                // A negative position means no amount is selected; this row is highlighted but
                // never given focus.
                if (amountRow.getSelectedPosition() < 0) {
                    amountRow.setHighlighted(true);
                    valid = false;
                } else {
                    amountRow.setHighlighted(false);
                }
                if (!valid) {
                    return;
                }
                // Values are trimmed only here for sending; the blank checks above test the
                // untrimmed text.
                String amount = String.valueOf(amounts[amountRow.getSelectedPosition()]);
                String recipientEmail = emailRow.getText().toString().trim();
                String recipientName = recipientNameRow.getText().toString().trim();
                String message = messageRow.getText().toString().trim();
                // onResult, onError and onCancel all hide this spinner.
                showSpinner(2);
                StripePayment stripePayment = new StripePayment(getActivity());
                // Parameters are sent as key:value strings, and the amount is the whole-dollar
                // number taken from amounts.
                stripePayment.params = new String[]{"is_gift_card_payment:true", StringUtils.Concat("gift_card_amount:", amount), StringUtils.Concat("gift_card_message:", message), StringUtils.Concat("recipient_name:", recipientName), StringUtils.Concat("recipient_email:", recipientEmail), null};
                stripePayment.start(new ApiListener() {
                    @Override
                    public void onResult(ResponseMap responseMap) {
                        GiftCardFragment.this.hideSpinner();
                        Intent intent = new Intent(GiftCardFragment.this.getActivity(), UnifiedCheckoutActivity.class);
                        intent.putExtra("launch_confirmation", false);
                        intent.putExtra("giftcard", true);
                        // The whole payment response goes to checkout as bytes; the confirmation
                        // screen is opened from onActivityResult after checkout returns.
                        intent.putExtra("checkout", responseMap.toBytes());
                        GiftCardFragment.this.startActivityForResult(intent, GiftCardFragment.checkoutRequestCode);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        GiftCardFragment.this.hideSpinner();
                        // The error row stays visible until resetForm hides it again.
                        GiftCardFragment.this.errorRow.setText(errorMessage);
                        GiftCardFragment.this.errorRow.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel() {
                        GiftCardFragment.this.hideSpinner();
                    }
                });
            }
        });
        resetForm();
    }

    @Override
    public boolean showSpinnerOnCreate() {
        return false;
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle bundle) {
        return resources.getString(R.string.buy_giftcard);
    }

    @Override
    public boolean isSwipeToActionEnabled() {
        return false;
    }

    @Override
    public void onDataReady() {
    }

    public void resetForm() {
        // Clears every field and selects index 2, which is $50 in amounts.
        this.errorRow.setText(null);
        this.errorRow.setVisibility(View.GONE);
        this.recipientNameRow.setText(null);
        this.emailRow.setText(null);
        this.messageRow.setText(null);
        this.amountRow.setSelection(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for any other request code go to the superclass.
        if (requestCode != 5001) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        switch (resultCode) {
            // -1 is Activity.RESULT_OK, and the checkout's result extras are copied into the
            // confirmation intent. Any other result code leaves the form as it is.
            case -1:
                Intent confirmationIntent = new Intent(getActivity(), UnifiedConfirmationActivity.class);
                confirmationIntent.putExtras(intent);
                startActivity(confirmationIntent);
                // Inside the tab home activity the fragment stays on screen, so it is cleared for
                // another purchase; any other host is closed.
                if (getActivity() instanceof TabHomeActivity) {
                    resetForm();
                    return;
                } else {
                    getActivity().finish();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.resetPending) {
            resetForm();
            this.resetPending = false;
        }
    }
}
