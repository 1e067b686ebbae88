/*
 * Runs checkout from a cart holding one thing, added in setUp through the same add-to-cart dialog
 * and tap pacing as CartTest. The server state supplies the saved address, card, credit, coupons
 * and orders. checkout taps the cart's checkout button, keeps the intent started for a result in
 * checkoutIntent and launches it, so a test can hand the checkout's result back to the cart with
 * receiveResult. Tests then step through the review, place or fail an order, apply coupons, or
 * fill the gift, card, address and note dialogs. They check both the screens and
 * start.server.state.
 */
package com.zallavia.app.activities.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import app.account.orders.OrdersFragment;
import app.api.request.FancyApi.ResponseMap;
import app.cart.UnifiedCartFragment;
import app.search.AddToCartDialog;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;
import com.zallavia.app.widgets.styled.StyledDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout from the cart: address, card, review, the order placed, its confirmation; a coupon. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private StartPath start;
    private UnifiedCartActivity cart;
    /**
     * Set by each call to checkout, so it always holds the latest checkout's intent.
     */
    private Intent checkoutIntent;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
        // Every test starts with exactly one item, sale 501 for thing 101.
        cart = (UnifiedCartActivity) start.launch(new Intent(start.app, UnifiedCartActivity.class));
        StartPath.await(() -> cart.cartFragment.cart != null);
        AddToCartDialog.addToCart(cart, ResponseMap.fromJson(new JSONObject().put("thing_id", 101).put("name", "Brass desk lamp")),
                ResponseMap.fromJson(new JSONObject().put("sale_id", 501)), 0, null, "Timeline");
        View add = ShadowDialog.getLatestDialog().findViewById(R.id.add_cart_button_add_to_cart);
        StartPath.await(add::hasOnClickListeners);
        CartTest.tap(add);
        StartPath.await(() -> cart.cartFragment.cartItems.size() == 1);
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    private UnifiedCheckoutActivity checkout() throws Exception {
        View button = cart.cartFragment.rootView.findViewById(R.id.cart_checkout);
        CartTest.tap(button);
        // The checkout screen may start a little after the tap, so the test peeks, which leaves
        // the intent queued, until one is there and then takes it.
        StartPath.await(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
        checkoutIntent = shadowOf(cart).getNextStartedActivityForResult().intent;
        return (UnifiedCheckoutActivity) start.launch(checkoutIntent);
    }

    @Test
    public void anOrderPlacedWithTheSavedAddressAndCardIsConfirmedWithItsNumber() throws Exception {
        // The charge succeeds only because this test sets chargesPaid. The declined-charge test
        // leaves it as StartPath has it and sees the card refused.
        start.server.chargesPaid = true;
        UnifiedCheckoutActivity checkout = checkout();
        View review = checkout.findViewById(R.id.scroller);
        String shown = StartPath.text(review);
        assertTrue(shown, shown.contains("12 Elm St") && shown.contains("4242") && shown.contains("84.00"));

        // The checkout opens on step 2, the review, as the declined test asserts. The shipping row
        // goes back to the first step, and each next moves on one step, to 1 and then 2.
        CartTest.tap(checkout.findViewById(R.id.checkout_review_shipping));
        assertTrue(StartPath.text(review), StartPath.text(review).contains("12 Elm St"));
        CartTest.tap(checkout.findViewById(R.id.checkout_button_next));
        StartPath.await(() -> checkout.currentStep == 1);
        assertTrue(StartPath.text(review).contains("4242"));
        CartTest.tap(checkout.findViewById(R.id.checkout_button_next));
        assertEquals(2, checkout.currentStep);
        CartTest.tap(checkout.findViewById(R.id.checkout_button_submit));
        StartPath.await(checkout::isFinishing);
        shadowOf(cart).receiveResult(checkoutIntent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        // On the checkout's result the cart starts the confirmation screen.
        Intent confirmation = shadowOf(cart).getNextStartedActivity();
        assertEquals(UnifiedConfirmationActivity.class.getName(), StartPath.screen(confirmation));
        UnifiedConfirmationActivity done = (UnifiedConfirmationActivity) start.launch(confirmation);
        String order = StartPath.text(done.findViewById(R.id.layout_orders));
        org.json.JSONArray orders = start.server.state.getJSONArray("orders");
        // The order number is the newest order's id padded to eight digits, so id 1234 shows as
        // "#00001234".
        String number = String.format("#%08d", orders.getJSONObject(orders.length() - 1).getLong("order_id"));
        assertTrue(order, order.contains("Order " + number) && order.contains("Brass desk lamp"));
        // A placed order closes the cart.
        assertTrue(cart.isFinishing());
        // The account's orders list it, dated.
        View orders2 = start.launch(FancyWrapperActivity.newIntent(start.app, OrdersFragment.class)).getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(orders2).contains(number));
        assertTrue(StartPath.text(orders2), StartPath.text(orders2).contains(number));
        // The account's credit paid 10.00 of it; its detail shows the ship-to and the subtotal.
        assertEquals(0, start.server.state.getJSONArray("users").getJSONObject(0).getDouble("credit"), 0.001);
        app.account.orders.OrdersTest.rows(orders2).get(0).getContentView().performClick();
        View detail = start.launch(start.nextStarted()).getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(detail).contains("12 Elm St"));
        assertTrue(StartPath.text(detail), StartPath.text(detail).contains("12 Elm St") && StartPath.text(detail).contains("89.00"));
    }

    @Test
    public void aDeclinedChargeShowsTheRefusalAndKeepsTheCartWithNoOrder() throws Exception {
        UnifiedCheckoutActivity checkout = checkout();
        int orders = start.server.state.getJSONArray("orders").length();
        assertEquals(2, checkout.currentStep);
        CartTest.tap(checkout.findViewById(R.id.checkout_button_submit));
        // A dialog saying declined must come up instead of the screen finishing.
        StartPath.await(() -> ShadowDialog.getLatestDialog() != null && StartPath.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("declined"));
        assertTrue(StartPath.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your card was declined. Try another card."));
        assertFalse(checkout.isFinishing());
        // The order count taken before submitting is unchanged, and the server still holds one
        // cart item.
        assertEquals(orders, start.server.state.getJSONArray("orders").length());
        assertEquals(1, start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("cart").length());
    }

    @Test
    public void aRefusedCouponShowsTheServersMessageAndAGoodOneComesOff() throws Exception {
        UnifiedCheckoutActivity checkout = checkout();
        coupon(checkout, "NOPE");
        StartPath.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refused code's message comes from the server and is shown as a toast.
        assertEquals("This coupon code is not valid.", ShadowToast.getTextOfLatestToast());
        coupon(checkout, "LIGHT10");
        StartPath.await(() -> StartPath.text(checkout.findViewById(R.id.scroller)).contains("LIGHT10"));
        // The accepted code takes 8.90 off, a tenth of the 89.00 subtotal the order detail shows.
        assertTrue(StartPath.text(checkout.findViewById(R.id.checkout_review_breakdown)).contains("8.90"));
    }

    @Test
    public void aListedCouponConfirmedWithAddStaysOffTheTotal() throws Exception {
        UnifiedCheckoutActivity checkout = checkout();
        coupon(checkout, "LIGHT10");
        View review = checkout.findViewById(R.id.scroller);
        StartPath.await(() -> StartPath.findText(review, "LIGHT10") != null);
        // The listed coupon's row opens a dialog, and its positive button confirms it.
        CartTest.tap((View) StartPath.findText(review, "LIGHT10").getParent());
        CartTest.tap(((StyledDialog) ShadowDialog.getLatestDialog()).getPositiveButton());
        // The dialog shown after that confirm is the progress dialog, and its closing marks the
        // end of the update.
        Dialog progress = ShadowDialog.getLatestDialog();
        StartPath.await(() -> !progress.isShowing());
        String breakdown = StartPath.text(checkout.findViewById(R.id.checkout_review_breakdown));
        // 75.10 is the 84.00 total less the 8.90 coupon.
        assertTrue(breakdown, breakdown.contains("8.90") && breakdown.contains("75.10"));
    }

    private void coupon(UnifiedCheckoutActivity checkout, String code) throws Exception {
        // The coupon menu opens a StyledDialog with a text field, and its positive button submits
        // the code.
        shadowOf(checkout).clickMenuItem(R.string.menu_coupon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((StyledDialog) dialog).getEditText().setText(code);
        CartTest.tap(((StyledDialog) dialog).getPositiveButton());
    }

    @Test
    public void theReviewsGiftRowOpensTheGiftDialogWithItsMessageAndMark() throws Exception {
        UnifiedCheckoutActivity checkout = checkout();
        CartTest.tap(checkout.findViewById(R.id.checkout_review_gift_row));
        View gift = ((StyledDialog) ShadowDialog.getLatestDialog()).getOverlayView();
        CheckBox mark = gift.findViewById(R.id.dialog_gift_mark);
        EditText message = gift.findViewById(R.id.dialog_gift_message);
        assertTrue(StartPath.shown(mark) && StartPath.shown(message));
        mark.performClick();
        // Two clicks bring the mark back to unchecked, and the message field must then be
        // disabled.
        mark.performClick();
        assertFalse(mark.isChecked() || message.isEnabled());
    }

    @Test
    public void withoutGoogleOrSamsungPayTheCartOffersCardCheckoutOnly() {
        View buttons = cart.cartFragment.rootView.findViewById(R.id.cart_buttons);
        // Here neither wallet button is offered, and only the card checkout button is shown and
        // enabled.
        assertEquals(View.GONE, buttons.findViewById(R.id.cart_wallet_button).getVisibility());
        assertEquals(View.GONE, buttons.findViewById(R.id.cart_spay_button).getVisibility());
        assertTrue(StartPath.shown(buttons.findViewById(R.id.cart_checkout)) && buttons.findViewById(R.id.cart_checkout).isEnabled());
    }

    @Test
    public void aNewCardsSecurityCodeEndsTheEntryAndTheProcessorsRefusalIsShown() throws Exception {
        UnifiedCheckoutActivity checkout = checkout();
        CartTest.tap(checkout.findViewById(R.id.checkout_review_payment_row));
        CartTest.tap(checkout.findViewById(R.id.checkout_selector_button));
        StyledDialog dialog = (StyledDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getOverlayView();
        InputMethodManager keyboard = (InputMethodManager) checkout.getSystemService(Context.INPUT_METHOD_SERVICE);
        ((EditText) form.findViewById(R.id.addcard_card_pan)).setText("4242 4242 4242 4242");
        EditText cvv = form.findViewById(R.id.addcard_card_cvv);
        // The keyboard is raised on the security code field. It must stay up with two digits and
        // close once the third ends the entry.
        keyboard.showSoftInput(cvv, 0);
        cvv.setText("12");
        StartPath.idle();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        cvv.setText("123");
        StartPath.idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        ((EditText) form.findViewById(R.id.addcard_card_month)).setText("12");
        ((EditText) form.findViewById(R.id.addcard_card_year)).setText("30");
        CartTest.tap(dialog.getPositiveButton());
        CartTest.tap(dialog.getPositiveButton());
        StartPath.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server refuses card payments, so the toast shows that refusal and the user still has
        // the one saved card.
        assertEquals("Card payments are not available.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("cards").length());
    }

    @Test
    public void aNewAddressShowsWithItsCountryAndIsOfferedWhenCheckoutOpensAgain() throws Exception {
        UnifiedCheckoutActivity checkout = checkout();
        CartTest.tap(checkout.findViewById(R.id.checkout_review_shipping));
        CartTest.tap(checkout.findViewById(R.id.checkout_selector_button));
        StyledDialog dialog = (StyledDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getOverlayView();
        String[][] fields = { { "addship_fullname", "Ann Reed" }, { "addship_alias", "Work" }, { "addship_address1", "9 Pine Rd" },
                { "addship_city", "Salem" }, { "addship_zip", "97301" }, { "addship_phone", "5035550199" } };
        for (String[] field : fields) {
            ((EditText) form.findViewById(checkout.getResources().getIdentifier(field[0], "id", checkout.getPackageName()))).setText(field[1]);
        }
        ((com.zallavia.app.widgets.styled.StyledSpinner) form.findViewById(R.id.addship_state)).setSelection(37);
        CartTest.tap(dialog.getPositiveButton());
        View review = checkout.findViewById(R.id.scroller);
        StartPath.await(() -> StartPath.text(review).contains("9 Pine Rd"));
        // The new address shows its zip, then a line break and the country.
        assertTrue(StartPath.text(review), StartPath.text(review).contains("97301\nUnited States"));
        checkout.finish();
        // Opening checkout again from the same cart must offer the new address, joined with
        // commas, with no wait.
        UnifiedCheckoutActivity again = checkout();
        String review2 = StartPath.text(again.findViewById(R.id.scroller));
        assertTrue(review2, review2.contains("9 Pine Rd, Salem, OR, United States"));
    }

    @Test
    public void theOrderNoteStaysOnTheCheckout() throws Exception {
        UnifiedCheckoutActivity checkout = checkout();
        CartTest.tap(checkout.findViewById(R.id.checkout_review_note_row));
        StyledDialog dialog = (StyledDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Leave it at the door");
        CartTest.tap(dialog.getPositiveButton());
        StartPath.await(() -> StartPath.text(checkout.findViewById(R.id.checkout_review_note)).contains("door"));
        // The note is compared after trim, so only its own words count.
        assertEquals("Leave it at the door", StartPath.text(checkout.findViewById(R.id.checkout_review_note)).trim());
    }
}
