/*
 * Puts things into the signed-in cart the way a feed card's buy button does, then checks the
 * subtotal the server sends back. It also checks the edit screen's quantity change, save for
 * later, bring back and remove. openCart launches the cart and waits for its first load. buy opens
 * AddToCartDialog for a thing and a sale, taps its add button and waits for the item count to
 * grow. edit keeps the started intent in editIntent so that finishEdit and the back-press test can
 * hand the edit screen's result to the cart with receiveResult. tap paces clicks in real time and
 * is reused by CheckoutTest.
 */
package com.zallavia.app.activities.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.api.request.FancyApi.ResponseMap;
import app.cart.UnifiedCartFragment;
import app.search.AddToCartDialog;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;
import com.zallavia.app.widgets.styled.StyledSpinner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The cart: things added from their buy button, the server's subtotal, edits, saved for later, removed. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private StartPath start;
    /**
     * Set by edit to the latest edit screen's intent. receiveResult needs it to route that
     * screen's result back to the cart.
     */
    private Intent editIntent;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    /** A tap at a person's pace: the screens drop taps that come within half a second. */
    static void tap(View view) throws InterruptedException {
        // 600 ms clears the half-second window, then idling lets the click's work run before the
        // caller goes on.
        Thread.sleep(600);
        view.performClick();
        StartPath.idle();
    }

    private UnifiedCartActivity openCart() throws Exception {
        // The cart is launched straight from its own intent rather than reached from the home.
        UnifiedCartActivity cart = (UnifiedCartActivity) start.launch(new Intent(start.app, UnifiedCartActivity.class));
        StartPath.await(() -> cart.cartFragment.cart != null);
        return cart;
    }

    /** The buy button of a feed card: the options dialog loads the sale, then adds it. */
    private void buy(UnifiedCartActivity host, long thingId, String name, int saleId) throws Exception {
        // Only the ids and the name are given; the dialog loads the rest of the sale itself.
        ResponseMap thing = ResponseMap.fromJson(new JSONObject().put("thing_id", thingId).put("name", name));
        ResponseMap sale = ResponseMap.fromJson(new JSONObject().put("sale_id", saleId));
        AddToCartDialog.addToCart(host, thing, sale, 0, null, "Timeline");
        // The count is taken before the tap, so the wait below ends only once this add has landed.
        int before = host.cartFragment.cartItems.size();
        View add = ShadowDialog.getLatestDialog().findViewById(R.id.add_cart_button_add_to_cart);
        // The add button gets its listener only after the sale has loaded, and tapping before that
        // would do nothing.
        StartPath.await(add::hasOnClickListeners);
        tap(add);
        StartPath.await(() -> host.cartFragment.cartItems.size() > before);
    }

    @Test
    public void twoThingsAddedShowTheServersSubtotal() throws Exception {
        UnifiedCartActivity cart = openCart();
        UnifiedCartFragment fragment = cart.cartFragment;
        assertEquals(0, fragment.cartItems.size());
        buy(cart, 101, "Brass desk lamp", 501);
        buy(cart, 102, "Paper floor lamp", 502);
        String shown = StartPath.text(fragment.rootView);
        // 2 ITEMS and $238 is $89 for sale 501 plus $149 for sale 502, the two prices the edits
        // below confirm.
        assertTrue(shown, shown.contains("2 ITEMS") && shown.contains("$238"));
    }

    /** The cart's Edit menu: the edit screen with the cart, its answer handed back to the cart. */
    private UnifiedCartEditActivity edit(UnifiedCartActivity cart) throws Exception {
        shadowOf(cart).clickMenuItem(R.string.edit);
        // The Edit menu starts the edit screen for a result, and the test launches it itself.
        editIntent = shadowOf(cart).getNextStartedActivityForResult().intent;
        return (UnifiedCartEditActivity) start.launch(editIntent);
    }

    private void finishEdit(UnifiedCartActivity cart, UnifiedCartEditActivity edit, View button) throws Exception {
        tap(edit.findViewById(20000));
        tap(button);
        StartPath.await(edit::isFinishing);
        // The edit screen's result code and data are passed to the cart by hand, since the screens
        // here are launched separately.
        shadowOf(cart).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void anItemEditedSavedForLaterBroughtBackAndRemoved() throws Exception {
        UnifiedCartActivity cart = openCart();
        buy(cart, 101, "Brass desk lamp", 501);
        buy(cart, 102, "Paper floor lamp", 502);
        UnifiedCartFragment fragment = cart.cartFragment;

        UnifiedCartEditActivity edit = edit(cart);
        StyledSpinner quantity = edit.findViewById(R.id.cart_edit_quantity);
        // Position 1 is quantity 2, and $327 is 2 x $89 + $149.
        quantity.setSelection(1);
        StartPath.await(() -> edit.items.get(0).getInt("quantity") == 2);
        assertTrue(StartPath.text(edit.findViewById(R.id.cart_main_table)).contains("$327"));
        finishEdit(cart, edit, edit.findViewById(R.id.cart_edit_save_later));
        StartPath.await(() -> fragment.laterItems != null && fragment.laterItems.size() == 1);
        assertEquals(1, fragment.cartItems.size());
        // $149 left in the cart shows that the raised $89 item went to saved for later.
        assertTrue(StartPath.text(fragment.rootView).contains("$149"));

        View later = fragment.rootView.findViewById(R.id.cart_later_listview);
        tap(later.findViewById(R.id.card_add_cart));
        StartPath.await(() -> fragment.cartItems.size() == 2);
        // Brought back, it again gives $327, so it returns with its quantity of 2.
        assertTrue(StartPath.text(fragment.rootView).contains("$327"));

        // The title of the first row is kept, so the check below can show that a different row is
        // the one left.
        Object removed = fragment.cartItems.get(0).get("title");
        UnifiedCartEditActivity edit2 = edit(cart);
        finishEdit(cart, edit2, edit2.findViewById(R.id.cart_edit_remove));
        StartPath.await(() -> fragment.cartItems.size() == 1);
        assertNotEquals(removed, fragment.cartItems.get(0).get("title"));
    }

    @Test
    public void aQuantityChangedInTheEditorShowsInTheCartOnBack() throws Exception {
        UnifiedCartActivity cart = openCart();
        buy(cart, 101, "Brass desk lamp", 501);
        UnifiedCartEditActivity edit = edit(cart);
        ((StyledSpinner) edit.findViewById(R.id.cart_edit_quantity)).setSelection(1);
        // $178 is 2 x $89 for the single lamp.
        StartPath.await(() -> StartPath.text(edit.findViewById(R.id.cart_main_table)).contains("$178"));
        // Going back rather than pressing a button must still return a result the cart applies.
        edit.onBackPressed();
        shadowOf(cart).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        StartPath.await(() -> StartPath.text(cart.cartFragment.rootView).contains("$178"));
        assertTrue(StartPath.text(cart.cartFragment.rootView), StartPath.text(cart.cartFragment.rootView).contains("$178"));
    }
}
