/*
 * Drives the sale detail screen against the test server state. Each test edits the seeded sales or
 * cart, opens a sale by id through detail, and finds views by type and text with two tree walks.
 * The cart, checkout and group gift screens are launched from the next started intent, and the
 * server state is read after each action to see what reached it.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A sale's detail: its price and the options in stock, add to cart, buy with Google, and a group gift started from it. */
@RunWith(RobolectricTestRunner.class)
public class SaleDetailTest {
    /**
     * The detail screen is opened by its class name, not by a class literal.
     */
    private static final String DETAIL = "com.zallavia.app.activities.SaleDetailActivity";
    private StartPath start;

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

    /**
     * Depth-first search returning the first view of the given type whose whole StartPath.text
     * equals text plus a newline. A null text matches the first view of that type, and null comes
     * back when nothing matches. A parent is tested before its children, so a container whose only
     * text is "Add to cart" matches before the label inside it.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || StartPath.text(view).equals(text + "\n"))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Launches the detail for saleId and returns once some text contains USD, which marks the
     * price as loaded.
     */
    private Activity detail(int saleId) throws Exception {
        Activity detail = start.launch(new Intent().setClassName(start.app, DETAIL).putExtra("sale_id", saleId));
        View root = detail.getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(root).contains("USD"));
        return detail;
    }

    @Test
    public void theDetailShowsThePriceAndOptionsInStockAndAddToCartOpensTheCart() throws Exception {
        JSONObject sale = start.server.state.getJSONArray("things").getJSONObject(0).getJSONArray("sales").getJSONObject(0);
        // Adds two options: Chrome with 0 in stock and Brass with 4. Only Brass may reach the
        // spinner.
        sale.put("options", new JSONArray()
                .put(new JSONObject().put("id", 71).put("value", "Chrome").put("quantity", 0))
                .put(new JSONObject().put("id", 72).put("value", "Brass").put("quantity", 4)));
        View root = detail(501).getWindow().getDecorView();
        String shown = StartPath.text(root);
        // The sale price with its currency, then the retail price on the next line.
        assertTrue(shown, shown.contains("$89.00 USD\n$99.00 Retail price"));
        // The first Spinner in the tree is taken as the option picker.
        Spinner options = find(root, Spinner.class, null);
        assertEquals(1, options.getAdapter().getCount());
        assertEquals("Brass", options.getAdapter().getItem(0));

        View add = find(root, View.class, "Add to cart");
        // The background's current drawable is cast to GradientDrawable. Its fill must differ from
        // the label's text colour so the label stays visible.
        int fill = ((android.graphics.drawable.GradientDrawable) add.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(Integer.toHexString(fill), fill != ((android.widget.TextView) add).getCurrentTextColor());
        add.performClick();
        // A one-element array lets the lambda store the intent it polls for, because a local
        // captured by a lambda must be effectively final.
        Intent[] opened = new Intent[1];
        StartPath.await(() -> (opened[0] = start.nextStarted()) != null);
        assertEquals(SaleCartActivity.class.getName(), StartPath.screen(opened[0]));
        View cart = start.launch(opened[0]).getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(cart).contains("Brass desk lamp"));
        assertTrue(StartPath.text(cart), StartPath.text(cart).contains("Brass desk lamp"));
        // The first user's cart on the server holds the one added sale.
        assertEquals(1, start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("cart").length());
    }

    @Test
    public void aGroupGiftCreatedFromTheSaleReachesTheServer() throws Exception {
        AppCompatActivity detail = (AppCompatActivity) detail(502);
        // The action bar's custom view starts the group gift form.
        detail.getSupportActionBar().getCustomView().performClick();
        Intent create = start.nextStarted();
        assertEquals("com.zallavia.app.activities.GroupGiftCreateActivity", StartPath.screen(create));
        Activity form = start.launch(create);
        String[][] fields = { { "campaignTitle", "A lamp for Cal" }, { "campaignText", "His birthday" },
                { "fullname", "Cal Moss" }, { "address1", "3 Oak St" }, { "city", "Salem" },
                { "zipcode", "97301" }, { "phone", "503-555-0101" } };
        // Each field name is looked up in R.id by reflection, so a renamed id throws
        // NoSuchFieldException here.
        for (String[] field : fields) {
            ((EditText) form.findViewById(R.id.class.getField(field[0]).getInt(null))).setText(field[1]);
        }
        ((android.widget.AutoCompleteTextView) form.findViewById(R.id.username)).setText("cal@example.com", false);
        ((Spinner) form.findViewById(R.id.state)).setSelection(5);
        // Campaign count before submitting; exactly one campaign must be added.
        int before = start.server.state.getJSONArray("campaigns").length();
        form.findViewById(R.id.buttonNext).performClick();
        StartPath.await(form::isFinishing);
        assertEquals(before + 1, start.server.state.getJSONArray("campaigns").length());
        Intent opened = start.nextStarted();
        assertEquals("com.zallavia.app.activities.GroupGiftActivity", StartPath.screen(opened));
        // The new campaign travels in the intent as bytes, which are read back with
        // ResponseMap.fromBytes.
        ResponseMap campaign = ResponseMap.fromBytes(opened.getByteArrayExtra("campaign"));
        assertEquals("A lamp for Cal", campaign.getString("title"));
        android.app.Activity gift = start.launch(opened);
        StartPath.await(() -> StartPath.text(gift.getWindow().getDecorView()).contains("A lamp for Cal"));
        assertTrue(StartPath.text(gift.getWindow().getDecorView()).contains("A lamp for Cal"));
    }

    /**
     * Depth-first search for the ImageView whose drawable was created from buy_now_with_google.
     * The loop condition skips children of views that are not groups.
     */
    private static View googleRow(View view) {
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && org.robolectric.Shadows.shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.buy_now_with_google) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = googleRow(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void buyWithGoogleLeavesTheSaleAloneInTheCartAndItsPaymentEndsUnpaid() throws Exception {
        // The server cart starts with a different sale, 502, so the test can show that buying with
        // Google leaves only sale 501.
        JSONArray serverCart = new JSONArray().put(new JSONObject().put("id", 900).put("sale_id", 502));
        start.server.state.getJSONArray("users").getJSONObject(0).put("cart", serverCart);
        View google = googleRow(detail(501).getWindow().getDecorView());
        assertTrue(StartPath.shown(google));
        google.performClick();
        Intent[] opened = new Intent[1];
        StartPath.await(() -> (opened[0] = start.nextStarted()) != null);
        assertEquals(SaleCartActivity.class.getName(), StartPath.screen(opened[0]));
        // serverCart is the array placed in state, so these checks rely on the server changing it
        // in place.
        assertEquals(1, serverCart.length());
        assertEquals(501, serverCart.getJSONObject(0).getLong("sale_id"));
        Activity cart = start.launch(opened[0]);
        // The cart content is the fragment tagged "cart", and its rootView is what gets read.
        app.cart.UnifiedCartFragment fragment = (app.cart.UnifiedCartFragment) ((AppCompatActivity) cart).getSupportFragmentManager().findFragmentByTag("cart");
        StartPath.await(() -> StartPath.text(fragment.rootView).contains("Brass desk lamp"));
        assertTrue(StartPath.text(fragment.rootView), StartPath.text(fragment.rootView).contains("Brass desk lamp"));
        Thread.sleep(600);
        fragment.rootView.findViewById(R.id.cart_checkout).performClick();
        StartPath.await(() -> (opened[0] = start.nextStarted()) != null);
        assertEquals("com.zallavia.app.activities.payment.UnifiedCheckoutActivity", StartPath.screen(opened[0]));
        Activity checkout = start.launch(opened[0]);
        int orders = start.server.state.getJSONArray("orders").length();
        Thread.sleep(600);
        checkout.findViewById(R.id.checkout_button_submit).performClick();
        // Waits for a dialog whose text mentions a decline, with charges left unpaid for this
        // test.
        StartPath.await(() -> ShadowDialog.getLatestDialog() != null && StartPath.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("declined"));
        assertTrue(StartPath.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your card was declined. Try another card."));
        assertFalse(checkout.isFinishing());
        // No order is added after the declined payment.
        assertEquals(orders, start.server.state.getJSONArray("orders").length());
    }

    @Test
    public void aSoldOutSaleEndingSoonShowsNoEndTimeBannerAndCannotBeAdded() throws Exception {
        // Moves the end date of the fifth thing's first sale two days ahead: 2 × 86,400,000 ms.
        // "%tF %<tT" writes it as year-month-day hour:minute:second, and "%<" reuses the same Date
        // argument.
        start.server.state.getJSONArray("things").getJSONObject(4).getJSONArray("sales").getJSONObject(0)
                .put("end_date", String.format("%tF %<tT", new java.util.Date(System.currentTimeMillis() + 2L * 86400000)));
        View root = detail(505).getWindow().getDecorView();
        // No status banner is shown for this sale.
        assertEquals(null, find(root, com.zallavia.app.activities.views.SaleStatusBanner.class, null));
        // The "Add to cart" label is disabled.
        assertFalse(find(root, android.widget.TextView.class, "Add to cart").isEnabled());
    }

    @Test
    public void theUpButtonLeavesTheDetail() throws Exception {
        Activity detail = detail(501);
        // Clicks android.R.id.home, the up button in the action bar.
        org.robolectric.Shadows.shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theGroupGiftFormFindsTheRecipientByName() throws Exception {
        AppCompatActivity detail = (AppCompatActivity) detail(502);
        detail.getSupportActionBar().getCustomView().performClick();
        Activity form = start.launch(start.nextStarted());
        android.widget.ListAdapter users = ((android.widget.AutoCompleteTextView) form.findViewById(R.id.username)).getAdapter();
        ((android.widget.Filterable) users).getFilter().filter("ben");
        StartPath.await(() -> users.getItem(0) != null);
        // "ben" matches exactly one user.
        assertEquals(1, users.getCount());
        assertEquals("ben", ((ResponseMap) users.getItem(0)).getString("username"));
    }
}
