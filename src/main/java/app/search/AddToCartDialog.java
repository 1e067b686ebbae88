/*
 * Shows an add-to-cart flow for a sale, either by posting one cart item at once or by opening a
 * dialog where the user picks an option. The static addToCart chooses the path from
 * SaleHelper.getAvailableOptionId. A non-negative id sends a CartItemRequest and opens the cart on
 * success. A negative id builds this dialog, copies the sale id and labels into its fields and
 * shows it. Inside the dialog, initOverlay wires an ExpressCheckoutView to the overlay widgets,
 * createRequest takes the sale from ItemCache or asks for it with SaleInfo, and onResult caches
 * the fetched sale and passes it to setItem, which feeds the checkout view.
 */
package app.search;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.CartItemRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.SaleInfo;
import app.cart.ExpressCheckoutView;
import app.data.UserParser;
import app.data.SaleHelper;
import app.data.StoreItemHelper;
import app.feed2.FeedSource;
import app.feed2.ItemCache;
import app.ui.base.DialogController;
import app.ui.util.AppPreferences;

import com.zallavia.app.R;
import com.zallavia.app.activities.payment.UnifiedCartActivity;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyLinearLayout;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledSpinner;

public class AddToCartDialog extends DialogController {

    /**
     * Drives option choice, prices and the checkout buttons. It is assigned in initOverlay, and
     * addToCart still checks it for null before writing to it.
     */
    public ExpressCheckoutView cartHelper;
    public String productName;
    /**
     * The sale shown by the dialog. It stays null until setItem receives one, and bindOverlay
     * fills the content only while it is set.
     */
    public ResponseMap item;

    public int saleId;
    /**
     * Copied into cartHelper.blankText in initOverlay. addToCart sets this field after
     * construction, so it copies the value into the helper a second time.
     */
    public String via = "list";
    public String section = null;
    public boolean sponsored = false;

    public AddToCartDialog(Activity activity) {
        super(activity);
        setupViews();
    }

    @Override public boolean isCancelable() {
        return false;
    }

    @Override public void onResult(ResponseMap result) {
        // Caches the fetched sale before binding it, so a later createRequest for the same saleId
        // finds it and makes no network call.
        ItemCache.instance.add(result);
        setItem(result);
    }

    /**
     * With a sale, it points the checkout view at the sale and clears any earlier option choice so
     * a pick from another sale is not kept. It also carries the sponsored flag over as dealActive
     * and redraws the options. With null, it only shows the spinner while the sale loads.
     */
    public final void setItem(ResponseMap item) {
        this.item = item;
        if (this.item != null) {
            cartHelper.optionLabel = productName;
            cartHelper.sale = item;
            if (cartHelper.optionsAdapter != null) cartHelper.optionsAdapter.setSelectedOption(null);
            cartHelper.dealActive = sponsored;
            cartHelper.updateOptions();
        } else {
            setSpinnerVisible(true);
        }
    }

    @Override public ApiRequest createRequest() {
        // A cache hit is bound at once and null is returned, so no request is made. A miss shows
        // the spinner through setItem(null) and returns a SaleInfo request whose reply arrives in
        // onResult.
        ResponseMap item = ItemCache.instance.get(saleId);

        setItem(item);
        if (item != null) {
            return null;
        }

        SaleInfo info = new SaleInfo(activity, saleId);
        return info;
    }

    /**
     * Overload without a section; it passes null, so the logged events carry a null section.
     */
    public static void addToCart(final Activity activity, ResponseMap thing, final ResponseMap sale, final int count, FeedSource source, final String via) {
        addToCart(activity, thing, sale, count, source, via, null);
    }

    public static void addToCart(final Activity activity, ResponseMap thing, final ResponseMap sale, final int count, FeedSource source, final String via, final String section) {
        // A non-negative id selects the direct cart request below, and a negative one opens the
        // dialog so the user can pick; for example, -1 takes the dialog path and 0 takes the
        // direct path.
        final int availableOptionId = SaleHelper.getAvailableOptionId(sale);

        // A null thing counts as not sponsored.
        final boolean sponsored = thing != null && thing.getBoolean("sponsored");
        if (availableOptionId >= 0) {
            UserParser.getUserId(SaleHelper.getSeller(sale));
            AppPreferences prefs = AppPreferences.getInstance(activity);

            // The progress overlay is dismissed in each of the three listener outcomes: error,
            // result and cancel.
            final FullScreenProgressDialog progress = FullScreenProgressDialog.show(activity);
            CartItemRequest request = new CartItemRequest(activity);

            // the direct path always adds a single item
            request.setCartItem(sale, 1, availableOptionId, prefs.getAffiliateId());
            request.start(new ApiListener() {
                @Override public void onError(String message) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }

                @Override public void onResult(ResponseMap result) {
                    // Opens the cart with the server's reply before the progress overlay is
                    // dropped.
                    UnifiedCartActivity.openCart(activity, result);
                    progress.dismiss();
                    // An option id of 0 is logged as null rather than as "0", and express is
                    // always false on this path.
                    NetworkData.trackEvent(activity, "Add to Cart",
                            "sale id", String.valueOf(sale.getInt("sale_id")),
                            "option id", availableOptionId == 0 ? null : String.valueOf(availableOptionId),
                            "express", false,
                            "ad", sponsored,
                            "via", via, "section", section
                    );
                }

                @Override public void onCancel() {
                    progress.dismiss();
                }
            });
        } else {
            // On the dialog path the sale is taken from the cache or fetched when the dialog
            // builds its request, so only the id and labels are set here.
            AddToCartDialog cartDialog = new AddToCartDialog(activity);

            cartDialog.saleId = sale.getInt("sale_id");
            cartDialog.productName = (String) thing.get("name");
            cartDialog.sponsored = thing.getBoolean("sponsored");
            thing.getLong("thing_id");
            cartDialog.via = via;
            cartDialog.section = section;
            // The helper took via and section when its overlay was set up, so the values just
            // assigned are pushed into it again.
            if (cartDialog.cartHelper != null) {
                cartDialog.cartHelper.blankText = via;
                cartDialog.cartHelper.errorText = section;
            }
            cartDialog.show(activity.getWindow());
        }

        // Logged on both paths right after the request starts or the dialog is shown, not after
        // the cart call finishes.
        NetworkData.trackEvent(activity, "Buy",
                "thing id", String.valueOf(StoreItemHelper.getThingId(thing)),
                "sale id", String.valueOf(SaleHelper.getSaleId(sale)),
                "ad", sponsored,
                "via", via, "section", section
        );
    }

    /**
     * The content view starts invisible from initDialog and becomes visible only once a sale is
     * bound, so the user never sees an empty option list.
     */
    @Override public void bindOverlay(View view) {
        if (item != null) {
            dialog.getDialogContentView().setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.thing_info_description_title)).setText(productName);
            cartHelper.updateOptions();
        }
    }

    /**
     * Sets a fixed title and content layout, then hides the content until bindOverlay has a sale
     * to show.
     */
    @Override public void initDialog(StyledDialog dialog) {
        dialog.setDialogTitle(2131755951);
        dialog.setDialogContentView(2131492971, true, true);
        dialog.getDialogContentView().setVisibility(View.INVISIBLE);
    }

    @Override public void bindDialog(StyledDialog dialog) {
    }

    @Override public void initOverlay(View view) {
        cartHelper = new ExpressCheckoutView(activity);
        cartHelper.dialog = dialog;
        // Each checkout-view callback maps to this dialog: errors become a short toast, dismiss
        // closes the dialog, hideSpinner hides progress and onCancel shows progress.
        cartHelper.listener = new ExpressCheckoutView.CheckoutDialog() {

            @Override public void onError(String message) {
                if (activity != null) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override public void dismiss() {
                dismissDialog();
            }

            @Override public void hideSpinner() {
                hideProgress();
            }

            @Override public void onCancel() {
                showProgress();
            }
        };
        cartHelper.blankText = via;
        cartHelper.errorText = section;
        cartHelper.optionsList = (RecyclerView) view.findViewById(R.id.option_recycler_view);
        cartHelper.expressButton = (FancyLinearLayout) view.findViewById(R.id.add_cart_button_add_to_cart);
        cartHelper.expressLabel = (TextView) view.findViewById(R.id.add_cart_button_text_add_to_cart);
        cartHelper.setGoogleWalletButton(view.findViewById(R.id.add_cart_button_buy_now));
        cartHelper.optionSpinner = (StyledSpinner) view.findViewById(R.id.add_cart_product_quantity);
        // The helper is given no divider view.
        cartHelper.divider = null;
        cartHelper.subscribeButton = (FancyTextView) view.findViewById(R.id.add_cart_button_subscribe);
        cartHelper.priceText = (FancyTextView) view.findViewById(R.id.thing_info_description_price);
        cartHelper.retailPriceText = (FancyTextView) view.findViewById(R.id.thing_info_description_original_price);
        cartHelper.localPriceText = (FancyTextView) view.findViewById(R.id.thing_info_description_local_price);
    }
}
