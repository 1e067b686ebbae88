/*
 * Drives an express-checkout panel for one sale. It fills an option list or quantity spinner from
 * the sale's options, shows deal, retail and local prices, and switches the express button between
 * adding to the cart and a sold-out state with a subscribe button. The host sets sale and the view
 * fields, then calls updateOptions, which runs through showPrices and setQuantityOptions into
 * refreshState and applyExpressMode. Express taps go to AddToCartCallback, Google Pay taps to
 * GooglePayCallback and subscribe taps to SubscribeClickListener, with pendingRequest marking the
 * subscribe request whose answer still counts.
 */
package app.cart;

import app.api.request.FancyApi.CartItemRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.UrlActionRequest;
import app.article.OptionAdapter;
import app.data.UserParser;
import app.data.OrderHelper;
import app.data.SaleHelper;
import app.ui.base.GoogleWalletHelper;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.ApiListViewAdapter;
import com.zallavia.app.widgets.FancyLinearLayout;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.SelectableArrayAdapter;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledSpinner;

import java.util.ArrayList;
import java.util.Locale;

public class ExpressCheckoutView {
    public Activity activity;
    /**
     * Told to cancel before an express add-to-cart starts, and to dismiss after Google Pay returns
     * payment data.
     */
    public CheckoutDialog listener;

    // expressCheckout panel
    public ResponseMap sale;
    /**
     * Optional; when set, updateOptions retitles it for option picking and removes both of its
     * buttons.
     */
    public StyledDialog dialog;
    public RecyclerView optionsList;
    public View googleWalletButton;
    public FancyLinearLayout expressButton;
    public TextView expressLabel;
    public View divider;
    public FancyTextView subscribeButton;

    // ordering UI elements
    public OptionAdapter optionsAdapter;
    public StyledSpinner optionSpinner;
    public FancyTextView priceText;
    public FancyTextView retailPriceText;
    public FancyTextView localPriceText;

    /**
     * Written by applyExpressMode; true only while the express button is wired to add to the cart.
     */
    public boolean expressEnabled = false;
    public boolean googleWalletReady = false;
    public boolean dealActive;
    public String optionLabel;
    public String blankText = "";
    public String errorText = null;
    /**
     * The latest subscribe or unsubscribe request; SubscribeCallback drops answers that belong to
     * any other request.
     */
    public UrlActionRequest pendingRequest;

    public ExpressCheckoutView(Activity act) {
        activity = act;
        this.googleWalletReady = DeviceUtils.isGooglePayOnly(activity);
    }

    /**
     * Stores the wallet button and sets its visibility from the current state right away,
     * returning this so setup calls can be chained.
     */
    public ExpressCheckoutView setGoogleWalletButton(View v) {
        String msg = "setGoogleWalletBtn " + v;
        this.googleWalletButton = v;
        this.googleWalletButton.setVisibility(expressEnabled && googleWalletReady ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * With the option list visible, the id comes from the adapter's selected option, or 0 when
     * nothing is selected. Otherwise it is the sale's single available option id from SaleHelper,
     * which the code here treats as a real choice only when it is 0 or more.
     */
    public final int getSelectedOptionId() {
        if (optionsList.getVisibility() == View.VISIBLE) {
            ResponseMap option = optionsAdapter.getSelectedOption();
            return option == null ? 0 : option.getInt("id");
        } else {
            return SaleHelper.getAvailableOptionId(sale);
        }
    }

    /**
     * Without a spinner the quantity is only ever 0 or 1. With the list showing, any stock count
     * other than 0, even a negative one, gives 1. With the list hidden, a single available option
     * id of 0 or more gives 1. With a spinner the selected id is the quantity, and none selected
     * gives 0.
     */
    public final int getSelectedQuantity() {
        if (optionSpinner == null) {
            if (optionsList.getVisibility() == View.VISIBLE) {
                int qty = OrderHelper.getQuantity(optionsAdapter.getSelectedOption());
                return qty == 0 ? 0 : 1;
            } else {
                return SaleHelper.getAvailableOptionId(sale) >= 0 ? 1 : 0;
            }
        }
        // The spinner's ids are the quantity values themselves, because setQuantityOptions passes
        // the same list as both ids and values.
        Integer qty = (Integer)optionSpinner.getSeledtedId();
        return qty == null ? 0 : qty;
    }

    public final void refreshState() {
        applyExpressMode(SaleHelper.isAnyAvailable(sale));
    }

    /**
     * Rebuilds the ordering UI from the sale and, on most paths, ends in refreshState. It returns
     * with nothing changed when sale is null, or when the sale is available but has neither a
     * single available option nor option metadata.
     */
    public void updateOptions() {
        if (sale == null) {
            return;
        }
        if (dialog != null) {
            dialog.setDialogTitle(R.string.product_pick_options);
            dialog.removeNegativeButton();
            dialog.removePositiveButton();
        }

        ResultList optionMeta = SaleHelper.getOptionMeta(sale);
        boolean expressPayEligible = SaleHelper.isAnyAvailable(sale);
        int singleOption = SaleHelper.getAvailableOptionId(sale);
        if (expressPayEligible && singleOption < 0 && optionMeta == null) {
            return;
        }

        final Resources resources = activity.getResources();
        final ArrayList<ResponseMap> options = SaleHelper.getOptions(sale);
        final boolean available = SaleHelper.isAnyAvailable(sale);
        // With a list view present, a sold-out sale or one with a single available option hides
        // the list and offers quantities for that choice. Otherwise the list gets a fresh
        // OptionAdapter, but only when option metadata exists.
        if (optionsList != null) {
            int option = SaleHelper.getAvailableOptionId(sale);
            if (!available || option >= 0) {
                optionsList.setVisibility(View.GONE);
                optionsList.setAdapter(null);
                showPrices((ResponseMap)null);
                // A spinner still offers the quantities of the sale's one available choice.
                int qty = options != null && options.size() > 0 ? OrderHelper.getQuantity(options.get(0)) : sale.getInt("quantity");
                // A sold-out sale passes 0, which setQuantityOptions turns into a disabled spinner
                // holding only 0; a negative quantity is clamped to 0 as well.
                setQuantityOptions(available ? Math.max(qty, 0) : 0, 1);
                refreshState();
                return;
            }
            if (SaleHelper.getOptionMeta(sale) != null) {
                optionsAdapter = new OptionAdapter(sale);
                optionsAdapter.setHasStableIds(true);
                optionsAdapter.setListener(new ExpressOptionsListener(this));
                optionsList.setLayoutManager(new LinearLayoutManager(activity, 1 /* VERTICAL */, false));
                optionsList.setAdapter(optionsAdapter);
                optionsList.setItemAnimator(null);
            }
        }

        // Without a spinner, the same sold-out or single-option cases stop here after showing
        // sale-level prices, since there is no quantity choice to fill.
        if (optionSpinner == null) {
            int option = SaleHelper.getAvailableOptionId(sale);
            if (!available || option >= 0) {
                showPrices((ResponseMap)null);
                refreshState();
                return;
            }
        }

        if (optionsList != null) {
            optionsList.setVisibility(View.VISIBLE);
        }

        // Per-option labels are built only for an available sale with a non-empty options list;
        // otherwise the spinner is sized from the sale's own quantity.
        if (available && options != null && options.size() > 0) {
            // Stock counts are appended to labels only when the sale has a positive discount
            // percentage.
            boolean percentDiscount = sale != null && sale.getInt("discount_percentage") > 0;
            double fixedDeal = SaleHelper.getDealPriceValue(sale);
            // option prices are shown in the labels only when some option differs from the sale's deal price
            boolean priceUnderride = false;
            // Example: with a sale deal price of 20.0 and options priced "20.0" and "18.0", the
            // second differs, so every label gets its price. An option without "deal_price" counts
            // as -1 and so also differs. A negative sale deal price skips the check, and no prices
            // are added.
            if (fixedDeal >= 0) {
                for (ResponseMap option : options) {
                    double price = -1;
                    if (option != null && option.containsKey("deal_price")) {
                        price = Double.parseDouble((String)option.get("deal_price"));
                    }
                    if (price != fixedDeal) {
                        priceUnderride = true;
                        break;
                    }
                }
            }

            for (ResponseMap option : options) {
                int quantity = OrderHelper.getQuantity(option);
                // Each option map is marked disabled or enabled in place, depending on whether its
                // stock is exactly 0.
                if (quantity == 0) {
                    ApiListViewAdapter.makeOptionDisabled(option);
                } else {
                    ApiListViewAdapter.makeOptionEnabled(option);
                }
                String value = option == null ? null : (String)option.get("option");
                if (priceUnderride) {
                    if (option != null && option.containsKey("deal_price")) {
                        value = value + " (" + SaleHelper.getFormattedField(option, "deal_price") + ")";
                    } else {
                        // An option lacking its own deal price falls back to the sale's formatted
                        // deal price.
                        String price = SaleHelper.getDealPrice(sale);
                        value = value + " (" + price + ")";
                    }
                }
                // A negative quantity adds nothing. For example, "Large" with 3 in stock gets " -
                // " plus the items-left text for 3, and 0 gets the sold-out text.
                if (percentDiscount && quantity >= 0) {
                    if (quantity > 0) {
                        value = value + " - " + resources.getString(R.string.items_left, quantity);
                    } else {
                        value = value + " - " + resources.getString(R.string.product_button_soldout);
                    }
                }
                // The label is written under "_value" into the option map itself, so the sale's
                // own option data is changed.
                option.put("_value", value);
            }

            // The first option's prices and stock seed the display and the spinner, with one unit
            // preselected.
            int qty = OrderHelper.getQuantity(options.get(0));
            showPrices(options.get(0));
            setQuantityOptions(qty, 1);
        } else {
            // qty stays 0 unless the sale is marked available for sale, and a negative sale
            // quantity is clamped to 0.
            int qty = 0;
            if (sale == null) {
                qty = -1;
            } else if (sale.getBoolean("available_for_sale")) {
                qty = sale.getInt("quantity");
                if (qty < 0) {
                    qty = 0;
                }
            }

            showPrices((ResponseMap)null);
            setQuantityOptions(qty, 1);
        }
    }

    /**
     * Uses the option's deal and retail prices when it carries its own "deal_price", otherwise the
     * sale's. The retail price is struck through and shown only when it exists and the sale's
     * discount percentage is positive, and the deal price colour changes with it. The retail
     * branch also recolours priceText, so both views must be set together.
     */
    public final void showPrices(ResponseMap option) {
        String price = null;
        String retailPrice = null;
        if (option != null && option.containsKey("deal_price")) {
            price = SaleHelper.getFormattedField(option, "deal_price");
            retailPrice = SaleHelper.getFormattedField(option, "retail_price");
        } else {
            price = SaleHelper.getDealPrice(sale);
            retailPrice = SaleHelper.getFormattedRetailPrice(sale);
        }
        boolean discounted = false;
        if (priceText != null) {
            priceText.setText(price);
        }
        if (retailPriceText != null) {
            if (retailPrice != null) {
                discounted = this.sale != null && this.sale.getInt("discount_percentage") > 0;
            }
            if (discounted) {
                retailPriceText.setPaintFlags(retailPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                retailPriceText.setText(retailPrice);
                retailPriceText.setVisibility(View.VISIBLE);
                priceText.setTextColor(ContextCompat.getColor(activity, R.color.text_100));
            } else {
                retailPriceText.setText(null);
                retailPriceText.setVisibility(View.GONE);
                priceText.setTextColor(ContextCompat.getColor(activity, R.color.col_first));
            }
        }

        if (localPriceText != null) {
            AppPreferences preferences = AppPreferences.getInstance(activity);
            // The local price is based on the sale's deal price even when an option's price is
            // shown, and its line is hidden when formatting gives null.
            String localPrice = sale == null ? null : UserParser.formatCurrencyPrice(preferences, (String)sale.get("deal_price"));
            if (localPrice == null) {
                localPriceText.setText(null);
                localPriceText.setVisibility(View.GONE);
            } else {
                localPriceText.setText(activity.getString(R.string.disclaimer_local_price, localPrice));
                localPriceText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the spinner with quantities from 1 up to max, capped at 10, and selects selected
     * clamped into that range. For example, max 15 and selected 12 give items 1 to 10 with 10
     * selected at position 9. A max of 0 or less gives a disabled spinner holding only 0.
     * refreshState runs afterwards even without a spinner.
     */
    public final void setQuantityOptions(int max, int selected) {
        if (optionSpinner != null) {
            int options = Math.min(Math.max(max, 0), 10);
            if (options == 0) {
                ArrayList<Integer> data = new ArrayList<Integer>();
                data.add(0);
                SelectableArrayAdapter<Integer, Integer> adapter = new SelectableArrayAdapter<Integer, Integer>(activity, data, data);
                optionSpinner.setAdapter(adapter);
                optionSpinner.setSelectionWithoutEvent(0);
                optionSpinner.setEnabled(false);
            } else {
                if (selected < 0) {
                    // A negative selected keeps the current choice, which is read here before the
                    // new adapter replaces the old one.
                    selected = getSelectedQuantity();
                }
                selected = Math.max(1, selected);
                selected = Math.min(options, selected);
                ArrayList<Integer> data = new ArrayList<Integer>();
                for (int onto = 1; onto <= options; ++onto) {
                    data.add(onto);
                }
                SelectableArrayAdapter<Integer, Integer> adapter = new SelectableArrayAdapter<Integer, Integer>(activity, data, data);
                optionSpinner.setAdapter(adapter);
                optionSpinner.setSelectionWithoutEvent(selected - 1);
                optionSpinner.setEnabled(true);
            }
        }
        refreshState();
    }

    /**
     * With nothing available or a selected quantity of 0, the express button becomes a disabled
     * sold-out label, the wallet button is hidden, and the divider and subscribe button are shown.
     * Otherwise both buttons get click handlers and the divider and subscribe button are hidden.
     * expressButton, expressLabel and googleWalletButton are used unchecked, so they must be set
     * before anything reaches here.
     */
    public final void applyExpressMode(boolean available) {
        Resources res = activity.getResources();
        if (!available || getSelectedQuantity() == 0) {
            expressButton.setOnClickListener(null);
            expressLabel.setText(res.getString(R.string.product_button_soldout));
            expressButton.setEnabled(false);
            expressLabel.setEnabled(false);
            expressEnabled = false;
            googleWalletButton.setVisibility(View.GONE);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            if (subscribeButton != null) {
                subscribeButton.setVisibility(View.VISIBLE);
                subscribeButton.setEnabled(true);

                // The flag comes from the sale when it is sold out, from the selected list option
                // when the list shows, from the first option when the single available option id
                // is above 0, and from the sale otherwise.
                boolean subscribed = false;
                if (!SaleHelper.isAnyAvailable(sale)) {
                    subscribed = sale != null && sale.getBoolean("subscribed");
                } else if (optionsList.getVisibility() == View.VISIBLE) {
                    ResponseMap option = optionsAdapter.getSelectedOption();
                    subscribed = option != null && option.getBoolean("subscribed");
                } else if (SaleHelper.getAvailableOptionId(sale) > 0) {
                    ArrayList<ResponseMap> options = sale == null ? null : sale.getList("options");
                    ResponseMap option = sale != null && options.size() > 0 ? options.get(0) : null;
                    subscribed = option != null && option.getBoolean("subscribed");
                } else {
                    subscribed = sale != null && sale.getBoolean("subscribed");
                }
                subscribeButton.setText(subscribed ? R.string.product_button_unsubscribe : R.string.product_button_subscribe);
                // The listener captures the current flag and so requests the opposite state; a new
                // listener is installed on each refresh.
                SubscribeClickListener listener = new SubscribeClickListener(this, subscribed);
                subscribeButton.setOnClickListener(listener);
            }
            return;
        }
        expressEnabled = true;
        expressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped. The option and quantity are read before
                // listener.onCancel runs, and the add-to-cart result goes to AddToCartCallback
                // along with that option id.
                if (!ViewUtils.isRapidClick()) {
                    int selectedOptionId = getSelectedOptionId();
                    int quantity = getSelectedQuantity();
                    AppPreferences settings = AppPreferences.getInstance(activity);
                    listener.onCancel();
                    CartItemRequest request = new CartItemRequest(activity);
                    request.setCartItem(sale, quantity, selectedOptionId, settings.getAffiliateId());
                    request.start(new AddToCartCallback(ExpressCheckoutView.this, selectedOptionId, false));
                }
            }
        });
        expressLabel.setText(res.getString(R.string.product_button_express_checkout));
        expressButton.setEnabled(true);
        expressLabel.setEnabled(true);


        googleWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google Pay needs a FancyActivity host; with any other activity the tap is
                // ignored.
                if (!(activity instanceof FancyActivity)) {
                    return;
                }
                if (ViewUtils.isRapidClick()) {
                    return;
                }

                FancyActivity fancyAct = (FancyActivity) activity;
                final int quantity = getSelectedQuantity();
                String amount;
                // For more than one unit, the amount is the deal price times the quantity,
                // formatted to two decimals in an English locale so a dot is the decimal mark:
                // "12.50" times 3 gives "37.50". Otherwise the deal price string is passed
                // unchanged.
                if (quantity > 1) {
                    double price = Double.parseDouble((String)sale.get("deal_price"));
                    amount = String.format(Locale.ENGLISH, "%.2f", price * quantity);
                } else {
                    amount = (String)sale.get("deal_price");
                }

                GoogleWalletHelper.PaymentCallback callback = new GooglePayCallback(ExpressCheckoutView.this);
                GoogleWalletHelper.startPaymentFlow(fancyAct, callback, amount, "express", true);
            }
        });
        // expressEnabled is true at this point, so visibility depends only on googleWalletReady.
        googleWalletButton.setVisibility(expressEnabled && googleWalletReady ? View.VISIBLE : View.GONE);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        if (subscribeButton != null) {
            subscribeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hooks the panel's host supplies; the code here calls onCancel before an express add-to-cart
     * and dismiss once Google Pay returns.
     */
    public interface CheckoutDialog {

        void dismiss();
        void hideSpinner();
        void onError(String message);
        void onCancel();
    }
}
