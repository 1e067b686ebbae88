/*
 * Shows the confirmation screen after a payment and reports the purchase to analytics. onCreate
 * reads the confirmation and checkout responses from byte extras on the intent and closes the
 * screen if either is missing. It then builds the order list, either from a single gift-card order
 * or from the confirmation's order list. For sale-item purchases it first collects estimated
 * arrival dates per sale id from the checkout data into estimatedArrivals, and the row binding
 * later looks them up, so that pass must run before the tables are filled. One styled table is
 * added per order, the share button is shown or hidden, and the payment is logged to the app's
 * tracker, to Facebook app events and, when enabled, to Firebase Analytics, with any error thrown
 * while logging caught and printed.
 */
package com.zallavia.app.activities.payment;

import app.api.request.FancyApi;
import app.cart.ShareThingClickListener;
import app.data.ObjectJsonParser;
import app.data.OrderHelper;
import app.data.SaleHelper;
import app.data.StoreItemHelper;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.appevents.AppEventQueue;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.FlushReason;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallavia.app.R;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.styled.StyledPageLayout;
import com.zallavia.app.widgets.styled.StyledTable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnifiedConfirmationActivity extends PlusActivity {

    /**
     * Orders shown in the tables and walked again by the logging: a one-entry list for a gift
     * card, otherwise the confirmation's "orders" list.
     */
    public FancyApi.ResponseList orders = null;
    public FancyApi.ResponseMap confirmation = null;
    public FancyApi.ResponseMap checkout = null;
    /**
     * Maps a sale id to its estimated arrival text; it is filled from checkout before the rows are
     * bound, and sale items without a date get no entry.
     */
    public HashMap<Integer, String> estimatedArrivals = new HashMap<Integer, String>();
    /**
     * Read from the "giftcard" intent extra; it chooses where the orders come from, hides the
     * share button and changes which totals are logged.
     */
    public boolean giftCard = false;

    /**
     * Returns 0.0 instead of throwing when the string is null or not a number, so a missing total
     * is logged as zero; "12.50" gives 12.5 and "abc" gives 0.0.
     */
    public final double parseAmount(String price) {
        double value = 0.0;
        try {
            value = Double.parseDouble(price);
        } catch (NumberFormatException e) {
        } catch (NullPointerException ne) {}
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493210);

        Toolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.zallavia.app.R.drawable.abc_ic_clear_material);
        getSupportActionBar().setTitle("Order Confirmation");

        giftCard = getIntent().getBooleanExtra("giftcard", false);

        // Both responses arrive as serialized byte extras; if decoding fails, the field stays null
        // and the check below handles it.
        try {
            confirmation = FancyApi.ResponseMap.fromBytes(getIntent().getByteArrayExtra("confirmation"));
            checkout = FancyApi.ResponseMap.fromBytes(getIntent().getByteArrayExtra("checkout"));

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Without both responses there is nothing to show or log, so the screen closes before any
        // view is built.
        if (confirmation == null || checkout == null) {
            finish();
            return;
        }

        // A gift-card confirmation carries a single "order" map, which is wrapped in a list so the
        // table and logging loops treat both kinds of purchase alike.
        if (giftCard) {
            orders = new FancyApi.ResponseList();
            orders.add(confirmation.getMap("order"));
        }
        else
            orders = confirmation.getList("orders");

        // get estimated arrival from checkout's sale_items_freeze
        if (!giftCard && checkout != null) {
            // Each value in the freeze map holds an "items" list; every item with an
            // estimated_arrival_date is stored under its sale_id, and a later item with the same
            // sale id overwrites an earlier one.
            FancyApi.ResponseMap freeze = checkout.getMap("sale_items_freeze");
            Iterator<String> keys = freeze.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                FancyApi.ResponseMap arrivals = freeze.getMap(key);
                if (arrivals != null) {
                    FancyApi.ResponseList items = arrivals.getList("items");
                    for (FancyApi.ResponseMap item : items) {
                        String arrival = (String)item.get("estimated_arrival_date");
                        if (arrival != null) {
                            estimatedArrivals.put(new Integer(item.getInt("sale_id")), arrival);
                        }
                    }
                }
            }
        }

        if (confirmation != null) {

            StyledPageLayout layout = (StyledPageLayout) findViewById(R.id.layout_orders);

            for (FancyApi.ResponseMap order : orders) {

                StyledTable table = (StyledTable) getLayoutInflater().inflate(2131493208, null);

                // The title joins the formatted order number and the seller's brand name; a null
                // order passes a null seller map.
                table.setTitle("Order " + OrderHelper.formatOrderNumber(order) + " - " + StoreItemHelper.getBrandName(order == null ? null : order.getMap("seller")));
                layout.addView(table);

                // Row ids restart at 20000 for each table and rise by one across both the
                // sale-item and gift-card loops, so two sale items and one gift card use 20000,
                // 20001 and 20002.
                int row_id = 20000;

                for (int i = 0; i < OrderHelper.getSaleItemCount(order); i++) {

                    View row_content = getLayoutInflater().inflate(2131493209, null);
                    FancyApi.ResponseMap sale_item = OrderHelper.getSaleItem(order, i);

                    // bind item informations
                    FancyTextView item_title = (FancyTextView) row_content.findViewById(R.id.item_title);
                    item_title.setText(SaleHelper.getTitle(sale_item));

                    FancyTextView item_option = (FancyTextView) row_content.findViewById(R.id.item_option);
                    item_option.setText(sale_item == null ? null : (String) sale_item.get("selected_option_value"));

                    Integer key = new Integer(SaleHelper.getSaleId(sale_item));
                    // The delivery line is set only when a non-empty date was collected for this
                    // sale id; otherwise the view keeps its layout default.
                    if (estimatedArrivals.containsKey(key)) {
                        String arrival = estimatedArrivals.get(key);
                        if (arrival != null && arrival.length() > 0) {
                            FancyTextView item_delivery = (FancyTextView) row_content.findViewById(R.id.item_delivery);
                            item_delivery.setText(getString(2131755276) + ": " + arrival);
                        }
                    }

                    // add to row
                    table.addRow(row_id++, row_content, false, true);
                }

                for (int i = 0; i < OrderHelper.getGiftCardCount(order); i++) {
                    View row_content = getLayoutInflater().inflate(2131493209, null);
                    FancyApi.ResponseMap gift_card = OrderHelper.getGiftCard(order, i);

                    // bind item informations
                    String amount = (String)gift_card.get("amount");
                    // Whole amounts lose their trailing cents before formatting, so "25.00" shows
                    // as "25" while "25.50" stays as it is.
                    if (amount.endsWith(".00"))
                        amount = amount.substring(0, amount.length() - 3);

                    FancyTextView item_title = (FancyTextView) row_content.findViewById(R.id.item_title);
                    item_title.setText(getString(2131755277, amount));

                    FancyTextView item_option = (FancyTextView) row_content.findViewById(R.id.item_option);
                    item_option.setText(ObjectJsonParser.formatRecipient(gift_card));

                    FancyTextView item_delivery = (FancyTextView) row_content.findViewById(R.id.item_delivery);
                    // Gift-card rows get a fixed delivery text instead of an arrival date.
                    item_delivery.setText(2131755477);

                    // add to row
                    table.addRow(row_id++, row_content, false, true);
                }
            }
        }

        // share button
        final View share_button_table = findViewById(R.id.confirm_order_share_button_table);
        final TextView share_button = (FancyTextView) findViewById(R.id.confirm_order_share_button);
        share_button.setText(getString(2131756057).toUpperCase());
        // Sharing is offered only for sale-item purchases with at least one order; the listener is
        // built with this activity for both of its arguments.
        if (giftCard || orders == null || orders.size() == 0) {
            share_button_table.setVisibility(View.GONE);
        } else {
            share_button_table.setVisibility(View.VISIBLE);
            share_button.setOnClickListener(new ShareThingClickListener(this, this));
        }

        // send payment log
        try {
            // The payment method comes from the intent and is reused as the Firebase affiliation
            // below.
            String method = getIntent().getStringExtra("payment_method");
            // A gift card's total comes from its single order's total_price, while sale-item
            // purchases use the confirmation's aggregate total_prices.
            double total = parseAmount(giftCard ? (String) confirmation.getMap("order").get("total_price") : (String) confirmation.get("total_prices"));

            JSONObject mix_log = new JSONObject();
            mix_log.put("payment method", method);
            mix_log.put("paywithgoogle displayed", DeviceUtils.isGooglePayOnly(this));
            mix_log.put("samsungpay displayed", DeviceUtils.isSamsungPayAvailable(this));
            mix_log.put("express", checkout.getBoolean("is_express_checkout"));

            mix_log.put("total price", total);

            // For a gift card, subtotal and revenue both equal the total; for sale items, revenue
            // is recomputed from the parts, so 40.00, 5.00 and 3.00 log a revenue of 48.0.
            if (giftCard) {
                mix_log.put("type", "giftcard");
                mix_log.put("subtotal", total);
                mix_log.put("revenue", total);
            }
            else {
                mix_log.put("type", "saleitem");

                double subtotal = parseAmount((String) confirmation.get("subtotal_prices"));
                double shipping = parseAmount((String) confirmation.get("shipping_costs"));
                double tax = parseAmount((String) confirmation.get("sales_taxes"));

                mix_log.put("subtotal", subtotal);
                mix_log.put("shipping", shipping);
                mix_log.put("tax", tax);
                mix_log.put("revenue", subtotal + shipping + tax);

                // Gathers each order's seller id and every sale id as strings; when there is
                // exactly one seller, it is also logged on its own under "seller id".
                JSONArray seller_ids = new JSONArray();
                JSONArray product_ids = new JSONArray();
                for (FancyApi.ResponseMap order : orders) {
                    FancyApi.ResponseList sale_items = order.getList("sale_items");
                    seller_ids.put(order.get("seller_id").toString());
                    if (sale_items != null && sale_items.size() > 0) {
                        for (int i = 0; i < sale_items.size(); i++) {
                            FancyApi.ResponseMap sale_item = sale_items.get(i);
                            product_ids.put(sale_item.get("sale_id").toString());
                        }
                    }
                }
                if (seller_ids.length() == 1)
                    mix_log.put("seller id", seller_ids.get(0));
                mix_log.put("seller ids", seller_ids);
                mix_log.put("product ids", product_ids);
            }
            NetworkData.trackEventWithJson(this, "Complete Payment", mix_log);

            // facebook app events logging
            Bundle eventParameters = new Bundle();
            // The Facebook purchase event is reported in USD, and its content id string is built
            // from the sale ids of every order that has items.
            eventParameters.putString("fb_currency", "USD");
            eventParameters.putString("fb_content_type", "product");
            StringBuilder contentId = new StringBuilder();
            for (FancyApi.ResponseMap order : orders) {
                FancyApi.ResponseList sale_items = order.getList("sale_items");
                if (sale_items != null && sale_items.size() > 0) {
                    // For one order with sale ids 7 and 9 this loop appends [['7', '9'], since a
                    // bracket is added both before the loop and at its first item; orders without
                    // items add nothing.
                    contentId.append('[');
                    for (int i = 0; i < sale_items.size(); i++) {
                        FancyApi.ResponseMap sale_item = sale_items.get(i);
                        if (i > 0) {
                            contentId.append(','); contentId.append(' ');
                        }
                        else
                            contentId.append('[');
                        contentId.append('\'');
                        contentId.append(sale_item.get("sale_id").toString());
                        contentId.append('\'');
                    }
                    contentId.append(']');
                }
            }
            eventParameters.putString("fb_content_id", contentId.toString());
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("fb_mobile_purchase", total, eventParameters);
            // Submits a flush task with an explicit reason to the app event queue's single-thread
            // executor, so the purchase event is flushed without waiting for a scheduled flush.
            AppEventQueue.singleThreadExecutor.execute(new AppEventQueue.FlushTask(FlushReason.EXPLICIT));

            // Firebase events are sent only when this preference is on: one purchase event per
            // order, with its id, totals and payment method, plus a nested bundle per sale item
            // keyed by position and title, such as "Product 0 Shirt".
            if (AppPreferences.getInstance(this).isClickyEnabled()) {
                for (FancyApi.ResponseMap order : orders) {
                    Bundle orderPlacedParameters = new Bundle();
                    orderPlacedParameters.putString(FirebaseAnalytics.Param.ITEM_ID, order.get("order_id").toString());
                    orderPlacedParameters.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf((String)order.get("total_price")));
                    orderPlacedParameters.putString(FirebaseAnalytics.Param.AFFILIATION, method);
                    orderPlacedParameters.putDouble(FirebaseAnalytics.Param.TAX, Double.valueOf((String)order.get("sales_tax")));
                    orderPlacedParameters.putDouble(FirebaseAnalytics.Param.SHIPPING, Double.valueOf((String)order.get("shipping_cost")));

                    FancyApi.ResponseList sale_items = order.getList("sale_items");
                    if (sale_items != null && sale_items.size() > 0) {
                        for (int i = 0; i < sale_items.size(); i++) {
                            FancyApi.ResponseMap sale_item = sale_items.get(i);
                            Bundle itemParameters = new Bundle();
                            itemParameters.putString(FirebaseAnalytics.Param.ITEM_ID, sale_item.get("sale_id").toString());
                            itemParameters.putString(FirebaseAnalytics.Param.ITEM_NAME, (String) sale_item.get("title"));
                            itemParameters.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf((String) sale_item.get("price")));
                            itemParameters.putInt(FirebaseAnalytics.Param.QUANTITY, sale_item.getInt("quantity"));

                            orderPlacedParameters.putBundle("Product " + String.valueOf(i) + " " + (String) sale_item.get("title"), itemParameters);
                        }
                    }

                    // add as order event
                    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, orderPlacedParameters);
                }

                // Once every order event is logged, the application's event tracker is told to
                // send.
                getFancyApplication().eventTracker.send();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasCustomToolbarLayout() {
        return false;
    }
}
