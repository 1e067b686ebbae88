package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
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

/** A sale's detail: its price and the options in stock, add to cart, and a group gift started from it. */
@RunWith(RobolectricTestRunner.class)
public class SaleDetailTest {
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

    private Activity detail(int saleId) throws Exception {
        Activity detail = start.launch(new Intent().setClassName(start.app, DETAIL).putExtra("sale_id", saleId));
        View root = detail.getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(root).contains("USD"));
        return detail;
    }

    @Test
    public void theDetailShowsThePriceAndOptionsInStockAndAddToCartOpensTheCart() throws Exception {
        JSONObject sale = start.server.state.getJSONArray("things").getJSONObject(0).getJSONArray("sales").getJSONObject(0);
        sale.put("options", new JSONArray()
                .put(new JSONObject().put("id", 71).put("value", "Chrome").put("quantity", 0))
                .put(new JSONObject().put("id", 72).put("value", "Brass").put("quantity", 4)));
        View root = detail(501).getWindow().getDecorView();
        String shown = StartPath.text(root);
        assertTrue(shown, shown.contains("$89.00 USD\n$99.00 Retail price"));
        Spinner options = find(root, Spinner.class, null);
        assertEquals(1, options.getAdapter().getCount());
        assertEquals("Brass", options.getAdapter().getItem(0));

        View add = find(root, View.class, "Add to cart");
        int fill = ((android.graphics.drawable.GradientDrawable) add.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(Integer.toHexString(fill), fill != ((android.widget.TextView) add).getCurrentTextColor());
        add.performClick();
        Intent[] opened = new Intent[1];
        StartPath.await(() -> (opened[0] = start.nextStarted()) != null);
        assertEquals(SaleCartActivity.class.getName(), StartPath.screen(opened[0]));
        View cart = start.launch(opened[0]).getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(cart).contains("Brass desk lamp"));
        assertTrue(StartPath.text(cart), StartPath.text(cart).contains("Brass desk lamp"));
        assertEquals(1, start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("cart").length());
    }

    @Test
    public void aGroupGiftCreatedFromTheSaleReachesTheServer() throws Exception {
        AppCompatActivity detail = (AppCompatActivity) detail(502);
        detail.getSupportActionBar().getCustomView().performClick();
        Intent create = start.nextStarted();
        assertEquals("com.zallavia.app.activities.GroupGiftCreateActivity", StartPath.screen(create));
        Activity form = start.launch(create);
        String[][] fields = { { "campaignTitle", "A lamp for Cal" }, { "campaignText", "His birthday" },
                { "fullname", "Cal Moss" }, { "address1", "3 Oak St" }, { "city", "Salem" },
                { "zipcode", "97301" }, { "phone", "503-555-0101" } };
        for (String[] field : fields) {
            ((EditText) form.findViewById(R.id.class.getField(field[0]).getInt(null))).setText(field[1]);
        }
        ((android.widget.AutoCompleteTextView) form.findViewById(R.id.username)).setText("cal@example.com", false);
        ((Spinner) form.findViewById(R.id.state)).setSelection(5);
        int before = start.server.state.getJSONArray("campaigns").length();
        form.findViewById(R.id.buttonNext).performClick();
        StartPath.await(form::isFinishing);
        assertEquals(before + 1, start.server.state.getJSONArray("campaigns").length());
        Intent opened = start.nextStarted();
        assertEquals("com.zallavia.app.activities.GroupGiftActivity", StartPath.screen(opened));
        ResponseMap campaign = ResponseMap.fromBytes(opened.getByteArrayExtra("campaign"));
        assertEquals("A lamp for Cal", campaign.getString("title"));
        android.app.Activity gift = start.launch(opened);
        StartPath.await(() -> StartPath.text(gift.getWindow().getDecorView()).contains("A lamp for Cal"));
        assertTrue(StartPath.text(gift.getWindow().getDecorView()).contains("A lamp for Cal"));
    }

    @Test
    public void aSoldOutSaleTellsWhyAndCannotBeAdded() throws Exception {
        View root = detail(505).getWindow().getDecorView();
        assertTrue(StartPath.text(root), StartPath.text(root).contains("Oops, This item is not available for sale"));
        assertTrue(!find(root, View.class, "Add to cart").isEnabled());
    }

    @Test
    public void theUpButtonLeavesTheDetail() throws Exception {
        Activity detail = detail(501);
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
        assertEquals(1, users.getCount());
        assertEquals("ben", ((ResponseMap) users.getItem(0)).getString("username"));
    }
}
