/*
 * Shows a cart handed over as bytes in the launching intent, and lets the user tick rows, change
 * each item's quantity or option, and remove or save for later the ticked items through API
 * requests. onCreate parses the cart into the shared cart and items fields, and bindCartItems
 * turns items into table rows. Row clicks flip a UI-only "_checked" flag stored on each item map,
 * and the two buttons read that flag. Spinner changes call updateCartItem. refreshCart fetches the
 * cart again, carries the ticks over by item id, and then either rebinds the table or returns the
 * new cart to the caller and closes.
 */
package com.zallavia.app.activities.payment;

import app.api.request.FancyApi;
import app.api.request.FancyApi.LaterCartItems;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.cart.CartEditErrorCallback;
import app.cart.CartEditFinishCallback;
import app.cart.CartEditSheetCallback;
import app.data.UserParser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.ApiListViewAdapter;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledSpinner;
import com.zallavia.app.widgets.styled.StyledTable;

import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

public class UnifiedCartEditActivity extends FancyActivity implements View.OnClickListener {
    public static String TAG = "UnifiedCartEditActivity";
    /**
     * The whole cart response. items is its "items" list, and both fields are replaced together in
     * refreshCart.
     */
    public ResponseMap cart = null;
    public ResultList items = null;
    public View cartButtons = null;

    /**
     * The button bar and its shadow are always shown or hidden together.
     */
    public final void setCartButtonsVisible(boolean visible) {
        findViewById(R.id.cart_buttons).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.cart_buttons_shadow).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * Uses the count as both id and label. The adapters are keyed on "id", so getIdAtPosition on a
     * quantity spinner yields the quantity itself.
     */
    public final ResponseMap createQuantityOption(int i) {
        ResponseMap option = new ResponseMap();
        option.put("value", i);
        option.put("id", i);
        return option;
    }
    /**
     * Each row's tag is its item id, set in bindCartItems. The listener finds the item with that
     * id, flips its "_checked" flag, swaps the checkbox image, and shows the buttons while at
     * least one item is ticked.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int itemId = (Integer)v.getTag();
            ResponseMap item = null;
            for (ResponseMap i : items) {
                if (i.getInt("id") == itemId) {
                    item = i;
                    break;
                }
            }
            // A tag with no matching item, for example a row bound before items was replaced, is
            // ignored.
            if (item == null) {
                return;
            }

            ImageView check = (ImageView)v.findViewById(R.id.cart_edit_checkbox);
            boolean _checked = item.getBoolean("_checked");
            _checked = !_checked;
            check.setImageResource(_checked ? 2131231201 : 2131231200);
            item.put("_checked", _checked);

            // Scans the whole list again instead of keeping a count, so visibility always matches
            // the flags actually stored.
            boolean found = false;
            for (ResponseMap i : items) {
                if (i.getBoolean("_checked")) {
                    found = true;
                    break;
                }
            }
            setCartButtonsVisible(found);
        }
    };

    @Override
    public boolean hasCustomToolbarLayout() {
        return true;
    }

    @Override
    public boolean tintStatusBar() {
        return true;
    }

    @Override
    public boolean useToolbarShadow() {
        return false;
    }

    /**
     * Shared by the remove and save-later buttons. It first joins the ids of ticked items with
     * commas; for example, ticked ids 5 and 9 give "5,9". With nothing ticked, neither button
     * sends a request.
     */
    @Override
    public void onClick(View v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getBoolean("_checked")) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(String.valueOf(items.get(i).getInt("id")));
            }
        }

        switch (v.getId()) {
            case R.id.cart_edit_remove:
                if (sb.length() > 0) {
                    String cartItems = sb.toString();
                    FancyApi.CartItemRequest request = new FancyApi.CartItemRequest(this);
                    request.method = "DELETE";
                    // Sends the joined ids as one parameter, for example "ids:5,9".
                    request.params = new String[]{StringUtils.Concat("ids:", cartItems)};
                    FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this, null);
                    // The progress dialog goes to the callback, so it stays up until the request
                    // ends.
                    request.start(new CartEditFinishCallback(this, dialog));
                }
                break;
            case R.id.cart_edit_save_later:
                if (sb.length() > 0) {
                    String cartItems = sb.toString();
                    LaterCartItems request = new LaterCartItems(this);
                    request.cartItemIds = cartItems;
                    FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this, null);
                    request.start(new CartEditSheetCallback(this, dialog));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(2131755256);
        setContentView(2131493193);
        cartButtons = findViewById(R.id.cart_buttons);

        // A missing extra or any parse error leaves cart null, and the toast-and-finish path below
        // handles both.
        byte[] cartBytes = getIntent().getByteArrayExtra("cart");
        if (cartBytes != null) {
            try {
                cart = ResponseMap.fromBytes(cartBytes);
                items = cart.getList("items");
            } catch (Throwable t) {
                cart = null;
            }
        }
        if (cart == null) {
            Toast.makeText(this, "Failed to read the cart", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Clears any "_checked" flag that came with the passed cart, so every row starts unticked.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).remove("_checked");
        }
        bindCartItems();
    }

    /**
     * Clears and rebuilds the whole table from items, so it can be run again after a refresh. It
     * hides the buttons first and shows them at the end only if some item is still ticked.
     */
    public final void bindCartItems() {
        StyledTable table = (StyledTable)findViewById(R.id.cart_main_table);
        table.removeAllRows();
        setCartButtonsVisible(false);
        findViewById(R.id.cart_edit_remove).setOnClickListener(this);
        findViewById(R.id.cart_edit_save_later).setOnClickListener(this);
        final int qty = items.size();
        // An empty cart leaves the table with no header and no rows, and the buttons stay hidden.
        if (qty == 0) {
            return;
        }
        View header = getLayoutInflater().inflate(2131493198, null);
        table.addRow(header);
        FancyTextView t = (FancyTextView)header.findViewById(R.id.cart_items_count);

        // qty is passed once to pick the plural form and twice more as format arguments.
        String quantityText = getResources().getQuantityString(2131623942, qty, qty, qty).toUpperCase();
        t.setText(quantityText);
        t = (FancyTextView)header.findViewById(R.id.cart_items_subtotal);
        t.setText(UserParser.formatPrice((String) cart.get("subtotal_price"), null, null, false));

        boolean hasChecked = false;

        for (int i = 0; i < items.size(); i++) {
            final ResponseMap item = items.get(i);
            View v = getLayoutInflater().inflate(2131493194, null);
            final int tag = i + 20000;
            table.addRow(tag, v, false, true);
            FancyTextView name = (FancyTextView)v.findViewById(R.id.cart_item_name);
            name.setText((String)item.get("title"));
            // Unavailable items use the same text colour at alpha 0x66 and an image alpha of 102
            // out of 255, both about 40%.
            name.setTextColor(item.getBoolean("available") ? 0xFF2F333B : 0x662F333B);
            FancyTextView price = (FancyTextView)v.findViewById(R.id.cart_item_price);
            price.setText(UserParser.formatAmount((String) item.get("item_price")));
            FancyImageView image = (FancyImageView)v.findViewById(R.id.cart_item_image);
            image.setImageUrl((String) item.get("image_url"));
            image.setAlpha(item.getBoolean("available") ? 255 : 102);

            boolean _checked = item.getBoolean("_checked");
            ImageView check = (ImageView)v.findViewById(R.id.cart_edit_checkbox);
            check.setImageResource(_checked ? 2131231201 : 2131231200);

            if (_checked) {
                hasChecked = true;
            }

            final StyledSpinner quantitySpinner = (StyledSpinner)v.findViewById(R.id.cart_edit_quantity);
            final StyledSpinner optionSpinner = (StyledSpinner)v.findViewById(R.id.cart_edit_option);
            // The quantities offered are capped at both the remaining stock and 10. For example,
            // remaining 3 gives choices 1 to 3, and remaining 25 gives 1 to 10.
            final int maxQuantity = Math.min(item.getInt("remaining_quantity"), 10);
            final int currentQuantity = item.getInt("quantity");
            // With no stock left, the spinner shows a single disabled choice of 0.
            if (maxQuantity == 0) {
                ResultList options = new ResultList();
                options.add(createQuantityOption(0));
                quantitySpinner.setAdapter(new ApiListViewAdapter(this, options, "id", "value"));
                quantitySpinner.setSelectionWithoutEvent(0);
                quantitySpinner.setEnabled(false);
            } else {
                ResultList options = new ResultList();
                for (int n = 1; n <= maxQuantity; n++) {
                    options.add(createQuantityOption(n));
                }
                // When the cart holds more than can be offered, for example quantity 5 with only 3
                // remaining, a disabled entry 5 is appended and selected, and the border is
                // highlighted so the spinner still shows the real quantity.
                if (currentQuantity > maxQuantity) {
                    ResponseMap invalidOption = createQuantityOption(currentQuantity);
                    ApiListViewAdapter.makeOptionDisabled(invalidOption);
                    options.add(invalidOption);
                }
                quantitySpinner.setAdapter(new ApiListViewAdapter(this, options, "id", "value"));
                if (currentQuantity > maxQuantity) {
                    quantitySpinner.setBorderHighlighted(true);
                    quantitySpinner.setSelectionWithoutEvent(options.size() - 1);
                } else {
                    quantitySpinner.setBorderHighlighted(false);
                    // The choices start at 1, so quantity n sits at index n - 1.
                    quantitySpinner.setSelectionWithoutEvent(item.getInt("quantity") - 1);
                }
                quantitySpinner.setEnabled(true);
            }

            // The option list is the item's own list, so the placeholder entry, the enable and
            // disable marks and "_value" added below are written into the item map itself.
            final ResultList options = item.getList("available_options");
            if (options != null && options.size() > 0) {
                int optionId = item.getInt("option_id");
                boolean invalidPrice = false;
                boolean hasBaseOption = false;
                for (ResponseMap option : options) {
                    // If any option's price differs from the item price, every label gets a price
                    // suffix, for example "Red" becomes "Red (" plus the formatted price plus ")".
                    if (!((String)item.get("item_price")).equals((String)option.get("price"))) {
                        invalidPrice = true;
                    }
                    // hasBaseOption records whether the item's current option_id is still in the
                    // list.
                    if (option.getInt("id") == optionId) {
                        hasBaseOption = true;
                    }
                }
                // keep the item's current option selectable even when it is no longer offered
                if (!hasBaseOption) {
                    ResponseMap option = new ResponseMap();
                    option.put("name", (String)item.get("option"));
                    option.put("id", item.getInt("option_id"));
                    option.put("price", (String)item.get("item_price"));
                    option.put("remaining_quantity", 0);
                    option.put("soldout", true);
                    options.add(option);
                }
                // An option is disabled when it has no remaining stock or is flagged as sold out.
                // The placeholder added above always meets both conditions.
                for (ResponseMap option : options) {
                    if (option.getInt("remaining_quantity") == 0 || option.getBoolean("soldout")) {
                        ApiListViewAdapter.makeOptionDisabled(option);
                    } else {
                        ApiListViewAdapter.makeOptionEnabled(option);
                    }
                    String name2 = (String)option.get("name");
                    if (invalidPrice) {
                        String price2 = (String)option.get("price");
                        // An option with no price falls back to the item's price for its label.
                        if (price2 == null) {
                            price2 = (String)item.get("item_price");
                        }
                        name2 = StringUtils.appendText(name2, " (").append(UserParser.formatAmount(price2)).append(")").toString();
                    }
                    option.put("_value", name2);
                }
                ApiListViewAdapter adapter = new ApiListViewAdapter(this, options, "id", "_value");
                optionSpinner.setAdapter(adapter);
                // If the current option id is not found, pos is negative, nothing is preselected
                // and the border stays plain. Otherwise the border is highlighted only when the
                // selected option is disabled.
                int pos = adapter.getPositionOfId(optionId);
                optionSpinner.setBorderHighlighted(false);
                if (pos >= 0) {
                    optionSpinner.setSelectionWithoutEvent(pos);
                    optionSpinner.setBorderHighlighted(options.get(pos).getBoolean("_disabled"));
                }
                optionSpinner.setVisibility(View.VISIBLE);
                optionSpinner.setEnabled(true);
            } else {
                // With no options to choose from, a single fixed entry with id 0 shows the option
                // name, or the title if there is none.
                String name2 = (String)item.get("option");
                if (name2 == null) {
                    name2 = (String)item.get("title");
                }
                ResultList options2 = new ResultList();
                ResponseMap option = new ResponseMap();
                option.put("_value", name2);
                option.put("id", 0);
                options2.add(option);
                ApiListViewAdapter adapter = new ApiListViewAdapter(this, options2, "id", "_value");
                optionSpinner.setVisibility(View.VISIBLE);
                optionSpinner.setAdapter(adapter);
                optionSpinner.setSelectionWithoutEvent(0);
                optionSpinner.setEnabled(false);
            }

            // Links the row to its item for itemClickListener.
            v.setTag(item.getInt("id"));
            v.setOnClickListener(itemClickListener);
            quantitySpinner.setOnItemSelectedListener(new StyledSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(StyledSpinner parent, int pos, long id) {
                    // The id at the chosen position is the quantity itself, because of
                    // createQuantityOption. A request is sent only when it differs from the stored
                    // quantity.
                    int newQuantity = (int)(Integer)(((ApiListViewAdapter)parent.getAdapter()).getIdAtPosition(pos));
                    if (newQuantity != item.getInt("quantity")) {
                        updateCartItem(UnifiedCartEditActivity.this, item.getInt("id"),newQuantity, item.getInt("option_id"));
                    }
                }
                @Override
                public void onNothingSelected(StyledSpinner parent) { }
            });
            optionSpinner.setOnItemSelectedListener(new StyledSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(StyledSpinner parent, int pos, long id) {
                    // The adapter was built from options, so pos indexes the same entry in both.
                    int newOptionId = (int)(Integer)(((ApiListViewAdapter)parent.getAdapter()).getIdAtPosition(pos));
                    if (newOptionId == item.getInt("option_id")) {
                        return;
                    }
                    ResponseMap newOption = options.get(pos);
                    if (newOption == null) {
                        return;
                    }
                    int newQuantity = newOption.getInt("remaining_quantity");
                    // The quantity is carried over but limited by the new option's stock. For
                    // example, a current quantity of 4 and a new option with 2 remaining sends 2.
                    newQuantity = Math.min(newQuantity, item.getInt("quantity"));

                    updateCartItem(UnifiedCartEditActivity.this, item.getInt("id"), newQuantity, newOptionId);
                }
                @Override
                public void onNothingSelected(StyledSpinner parent) { }
            });
        }
        setCartButtonsVisible(hasChecked);
    }

    /**
     * Forwards to refreshCart with a list of saved-for-later items to return with the result.
     */
    public static void refreshCartWithLaterItems(UnifiedCartEditActivity activity, FullScreenProgressDialog dialog, boolean redirect, boolean updateLists, ResultList laterItems) {
        activity.refreshCart(dialog, redirect, updateLists, laterItems);
    }

    /**
     * Sends a PUT for one cart item with its new quantity. The option_id parameter is left null
     * when optionId is 0 or less, which includes the fixed entry's id 0.
     */
    public static void updateCartItem(UnifiedCartEditActivity context, int id, int quantity, int optionId) {
        FancyApi.DeleteCartItem request = new FancyApi.DeleteCartItem(context, id);
        request.method = "PUT";
        request.params = new String[]{StringUtils.ConcatInt("quantity:", quantity), optionId > 0 ? StringUtils.ConcatInt("option_id:", optionId) : null};
        FullScreenProgressDialog dialog = FullScreenProgressDialog.show(context, null);
        request.start(new CartEditErrorCallback(context, dialog));
    }

    /**
     * Forwards to refreshCart without later items.
     */
    public static void refreshCartOf(UnifiedCartEditActivity activity, FullScreenProgressDialog dialog, boolean redirect, boolean updateLists) {
        activity.refreshCart(dialog, redirect, updateLists, null);
    }

    // Reloads the cart; with redirect set, hands the new cart back to the caller and closes.
    public final void refreshCart(final FullScreenProgressDialog dialog, final boolean redirect, final boolean updateLists, final ResultList laterItems) {
        new FancyApi.CartItemRequest(this).start(new FancyApi.ApiListener() {
            @Override
            public void onResult(ResponseMap response) {
                // Collects the ticked ids before items is replaced, so the ticks can be carried
                // over to the new list by id.
                HashSet<Integer> checkedIds = new HashSet<Integer>();
                for (int i = 0; i < items.size(); i++) {
                    ResponseMap t = items.get(i);
                    if (t.getBoolean("_checked")) {
                        checkedIds.add(t.getInt("id"));
                    }
                }
                cart = response;
                items = cart.getList("items");
                // With redirect set, the result holds the cart bytes and the update_lists flag.
                // Later items, when given, are Java-serialized and gzipped into "later_items".
                if (redirect) {
                    Intent intent = new Intent();
                    intent.putExtra("cart", cart.toBytes());
                    intent.putExtra("update_lists", updateLists);
                    if (laterItems != null) {
                        byte[] laterItemsBytes = null;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bos));
                            out.writeObject(laterItems);
                            out.close();
                            laterItemsBytes = bos.toByteArray();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        intent.putExtra("later_items", laterItemsBytes);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Items that are no longer in the cart lose their tick, and new items start
                    // unticked.
                    for (int j = 0; j < items.size(); j++) {
                        ResponseMap item = items.get(j);
                        if (checkedIds.contains(item.getInt("id"))) {
                            item.put("_checked", true);
                        }
                    }
                    bindCartItems();
                    // Back hands the changed cart to the caller.
                    setResult(RESULT_OK, new Intent().putExtra("cart", cart.toBytes()));
                }
                // The dialog is dismissed after either branch.
                dialog.dismiss();
            }
            @Override
            public void onError(String errorMessage) {
                // On failure, the activity shows the message, closes the dialog and finishes with
                // RESULT_FIRST_USER and no data.
                Toast.makeText(UnifiedCartEditActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                dialog.dismiss();
                setResult(RESULT_FIRST_USER);
                finish();
            }
            @Override
            public void onCancel() { }
        });
    }
}
