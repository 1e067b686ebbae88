/*
 * A static helper that adds one plain TextView per price field of a cart response to a layout,
 * always in subtotal, shipping, tax, total order.
 */
package com.zallavia.app.activities;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.request.FancyApi.ResponseMap;

/** The price rows of a loaded cart (subtotal, shipping, tax, total), one line each. */
final class CartPriceRows {
    private static final String[][] ROWS = { { "subtotal_price", "Subtotal" }, { "shipping_cost", "Shipping" },
            { "sales_tax", "Tax" }, { "total_price", "Total" } };

    static void populate(LinearLayout layout, ResponseMap cart) {
        for (String[] row : ROWS) {
            String value = cart.getString(row[0]);
            // A field whose value is null gets no line, so such a cart shows fewer rows.
            if (value == null) continue;
            TextView text = new TextView(layout.getContext());
            text.setText(row[1] + ": $" + value);
            layout.addView(text);
        }
    }
}
