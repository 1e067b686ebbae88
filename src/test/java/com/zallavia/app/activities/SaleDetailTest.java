package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.zallavia.app.start.StartPath;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sale's detail: its price, its options in stock, and adding it to the cart. */
@RunWith(RobolectricTestRunner.class)
public class SaleDetailTest {
    private static final String SCREEN = "com.zallavia.app.activities.SaleDetailActivity";
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        try {
            Class.forName(SCREEN);
        } catch (ClassNotFoundException e) {
            Assume.assumeTrue("the sale detail waits for the cart screen it opens", false);
        }
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    private View shown(int saleId) throws Exception {
        Activity sale = start.launch(new Intent().setClassName(start.app, SCREEN).putExtra("sale_id", saleId));
        View root = sale.getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(root).contains("USD"));
        return root;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aSaleShowsItsPriceAndOnlyTheOptionsInStock() throws Exception {
        View root = shown(502);
        assertTrue(StartPath.text(root), StartPath.text(root).contains("$149.00 USD\n"));
        Spinner options = find(root, Spinner.class);
        assertEquals(2, options.getAdapter().getCount());
        assertEquals("White", options.getAdapter().getItem(0));
        assertEquals("Natural", options.getAdapter().getItem(1));
    }

    @Test
    public void aDiscountShowsTheRetailPriceAndAddingOpensTheCart() throws Exception {
        View root = shown(501);
        assertTrue(StartPath.text(root), StartPath.text(root).contains("$89.00 USD\n$99.00 Retail price\n"));
        assertFalse(StartPath.shown(find(root, Spinner.class)));
        View add = find(root, com.zallavia.app.widgets.TextButton.class);
        add.performClick();
        Intent[] cart = new Intent[1];
        StartPath.await(() -> (cart[0] = start.nextStarted()) != null);
        assertEquals("com.zallavia.app.activities.SaleCartActivity", StartPath.screen(cart[0]));
        org.json.JSONObject item = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("cart").getJSONObject(0);
        assertEquals(501, item.getInt("sale_id"));
    }
}
