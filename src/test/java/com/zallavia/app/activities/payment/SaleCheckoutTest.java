/*
 * Robolectric tests drive a sale's checkout through the StartPath harness, against its server's
 * JSON state. setUp signs in, puts one item of sale 501 in the cart and adds a second address
 * through the API, so every test starts from that cart and both addresses. Each test launches
 * SaleCheckoutActivity with a seller id and either a cart id or the wallet flag. The test then
 * follows whatever the checkout screen does: it launches the started screen, or it checks the
 * result of a screen that finishes at once. The tests cover address choice, a refused foreign
 * address and an unpaid card or wallet payment.
 */
package com.zallavia.app.activities.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.api.request.FancyApi;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.R;
import com.zallavia.app.activities.SaleProcessActivity;
import com.zallavia.app.start.StartPath;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A sale's checkout: the sale process takes the address and the card; no payment goes through. */
@RunWith(RobolectricTestRunner.class)
public class SaleCheckoutTest {
    /**
     * Harness built anew in each setUp and stopped in tearDown; it gives the tests the app
     * context, the launched screens and the server whose state they read and edit.
     */
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
        FancyApi.CartItemRequest add = new FancyApi.CartItemRequest(start.app);
        // The cart item is built from a map that holds only sale_id 501, and the remaining
        // arguments are 1, 0 and null; this is the item whose total the first test expects to see.
        add.setCartItem(ResponseMap.fromJson(new JSONObject().put("sale_id", 501)), 1, 0, null);
        send(add);
        // Address fields go in as "key:value" strings; this becomes a second address next to the
        // fixture's "12 Elm St", and the first test expects to find it at index 1 of the address
        // dialog.
        send(new FancyApi.AddAddress(start.app, new String[] { "full_name:Ann Reed", "address1:3 Pier Rd", "city:Seattle", "state:WA",
                "zip:98101", "country:US" }));
    }

    /**
     * Starts an API request and hands StartPath.await a condition that holds once the listener's
     * onResult has run. onError and onCancel do not set the flag, so a failing request never meets
     * that condition.
     */
    private static void send(FancyApi.ApiRequest request) throws InterruptedException {
        // A one-element array lets the anonymous listener set a flag that the await lambda can
        // read, since captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        request.start(new FancyApi.ApiListener() {
            public void onResult(ResponseMap result) { done[0] = true; }
            public void onError(String message) { }
            public void onCancel() { }
        });
        StartPath.await(() -> done[0]);
    }

    @After
    public void tearDown() {
        // The null check covers a StartPath constructor that threw before start was assigned.
        if (start != null) {
            start.stop();
        }
    }

    @Test
    public void theSaleProcessShowsTheAddressAndTotalAndACardPaymentEndsUnpaid() throws Exception {
        // The checkout screen does not show the sale itself; it starts SaleProcessActivity for a
        // result, and the test takes that intent and launches it.
        Activity checkout = start.launch(new Intent(start.app, SaleCheckoutActivity.class).putExtra("cart_id", 1).putExtra("seller_id", 3));
        Intent process = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(SaleProcessActivity.class.getName(), StartPath.screen(process));
        Activity sale = start.launch(process);
        // The address view is looked up only after the await, because the sale screen may still be
        // building its views when launch returns.
        StartPath.await(() -> sale.findViewById(R.id.sale_shipping_addr) != null);
        String shown = StartPath.text(sale.getWindow().getDecorView());
        // "12 Elm St" is the address the sale shows first, and $94.00 is the total the test
        // expects for the cart filled in setUp.
        assertTrue(shown, shown.contains("12 Elm St") && shown.contains("Total: $94.00"));

        sale.findViewById(R.id.sale_shipping_change).performClick();
        StartPath.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 1 of the address dialog is expected to be the "3 Pier Rd" address added in setUp;
        // the view text is awaited because the change may arrive asynchronously.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TextView address = sale.findViewById(R.id.sale_shipping_addr);
        StartPath.await(() -> address.getText().toString().contains("3 Pier Rd"));
        assertTrue(address.getText().toString(), address.getText().toString().contains("3 Pier Rd"));

        assertEquals("Card number", ((TextView) sale.findViewById(R.id.hotel_form_card_number)).getHint().toString());
        ((TextView) sale.findViewById(R.id.hotel_form_card_fullname)).setText("Ann Reed");
        ((TextView) sale.findViewById(R.id.hotel_form_card_number)).setText("4111111111111111");
        ((TextView) sale.findViewById(R.id.hotel_form_card_security)).setText("123");
        sale.findViewById(R.id.sale_payment_address_same).performClick();
        sale.findViewById(R.id.sale_payment_button).performClick();
        // After the pay click, the test expects a toast, a screen that stays open and a canceled
        // result, so no payment is recorded.
        StartPath.idle();
        assertEquals("Card payments are not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(sale.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sale).getResultCode());
    }

    @Test
    public void aSaleThatShipsOnlyAtHomeAsksForAnotherAddressAbroad() throws Exception {
        // Fixture state is edited before launch: the first thing's first sale loses international
        // shipping, and the first user's first address moves to Canada.
        start.server.state.getJSONArray("things").getJSONObject(0).getJSONArray("sales").getJSONObject(0).put("international_shipping", false);
        start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("addresses").getJSONObject(0).put("country", "CA");
        Activity checkout = start.launch(new Intent(start.app, SaleCheckoutActivity.class).putExtra("cart_id", 1).putExtra("seller_id", 3));
        Activity sale = start.launch(shadowOf(checkout).getNextStartedActivityForResult().intent);
        // The refusal dialog appears with no user action, as soon as the sale screen loads.
        StartPath.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString(), shadowOf(refused).getMessage().toString().contains("ships only within the US"));
        assertEquals(sale.getString(R.string.sale_choose_another_address), refused.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(sale.isFinishing());
    }

    @Test
    public void theWalletCheckoutEndsUnpaidWithTheAppsMessage() throws Exception {
        // Wallet mode is launched without a cart id; the screen is expected to finish during
        // launch with a canceled result and a payment-error toast.
        Activity checkout = start.launch(new Intent(start.app, SaleCheckoutActivity.class).putExtra("wallet", true).putExtra("seller_id", 3));
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        assertEquals("Payment error: The payment failed", ShadowToast.getTextOfLatestToast());
    }
}
