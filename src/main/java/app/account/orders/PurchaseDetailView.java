/*
 * Fills a purchase row from a checkout response. It shows the total, a collapsible breakdown of
 * the price parts, the purchase date, and one inflated entry per contained order with its number,
 * status, first item title and an image strip. Child views are found through getCachedView, which
 * keeps findViewById results in viewCache. Because of that cache, rebinding the same row reuses
 * earlier lookups. The breakdown grid and the order list are cleared before they are refilled, so
 * a rebound row shows only the new purchase. Tapping an order entry opens OrderDetailActivity for
 * that order id.
 */
package app.account.orders;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.FancyApi;
import app.data.OrderHelper;
import app.data.SaleHelper;
import app.data.UserParser;
import app.feed.FeedHost;
import app.ui.util.ImageViewLoader;
import unnamed.ViewUtils;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.TableFeedView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

public final class PurchaseDetailView extends TableFeedView {
    /**
     * Maps each view id, boxed as an Integer, to its view. It is created lazily, so it stays null
     * until the first lookup.
     */
    public HashMap viewCache;

    @Override
    public void setItem(final FeedHost parent, final FancyApi.ResponseMap item, ImageViewLoader imageLoader) {
        FancyTextView purchaseTotal = (FancyTextView)getCachedView(R.id.purchase_total_price);
        // The label is a string resource, then a space, then the formatted total.
        purchaseTotal.setText(getContext().getString(2131755900) + " " + UserParser.formatAmount((String) item.get("total_prices")));

        // fieldNames and fieldTitles are parallel arrays: index i pairs a response key with its
        // label resource, so both must keep the same length and order.
        String[] fieldNames = {
                "subtotal_prices",
                "shipping_costs",
                "sales_taxes",
                "coupon_amount",
                "credit_amount",
                "fancy_money_amount",
        };
        int[] fieldTitles = {
                2131755895,
                2131755898,
                2131755899,
                2131755893,
                2131755897,
                2131755894,
        };
        ((GridLayout)getCachedView(R.id.purchase_price_breakdown)).removeAllViews();
        // The same spacing dimension pads each amount away from its label and is also passed to
        // the order image adapters.
        int espacing = getResources().getDimensionPixelSize(2131165191);
        for(int i=0; i<fieldNames.length; ++i) {
            // A missing key counts as "0.00", so it is hidden unless it is the first row.
            String amount = item.getString(fieldNames[i]);
            if(amount == null) {
                amount = "0.00";
            }
            // The first row is always shown, the others only when non-zero
            if(i > 0 && amount.equals("0.00")) {
                continue;
            }
            // The zero test is an exact string match, so "0" would still be shown. For example,
            // with subtotal "10.00", shipping "0.00" and the rest absent, only the subtotal label
            // and amount cells are added.
            FancyTextView labelText = createPriceText();
            labelText.setText(getResources().getString(fieldTitles[i]));
            ((GridLayout)getCachedView(R.id.purchase_price_breakdown)).addView(labelText);

            FancyTextView amountText = createPriceText();
            amountText.setText(UserParser.formatAmount(amount));
            amountText.setPadding(espacing, 0, 0, 0);
            ((GridLayout)getCachedView(R.id.purchase_price_breakdown)).addView(amountText);
        }
        ((LinearLayout)getCachedView(R.id.purchase_prices)).setOnClickListener(new View.OnClickListener() {
            // Toggles the breakdown between GONE and VISIBLE and swaps the total label's end
            // drawable to match. setItem never resets this visibility, so a rebound row keeps its
            // last expanded or collapsed state.
            @Override
            public final void onClick(View view) {
                GridLayout purchase_price_breakdown;
                purchase_price_breakdown = (GridLayout)getCachedView(R.id.purchase_price_breakdown);
                if(purchase_price_breakdown.getVisibility() == View.GONE) {
                    GridLayout shownBreakdown = (GridLayout)getCachedView(R.id.purchase_price_breakdown);
                    shownBreakdown.setVisibility(View.VISIBLE);
                    ((FancyTextView)getCachedView(R.id.purchase_total_price)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231249, 0);
                } else {
                    GridLayout hiddenBreakdown = (GridLayout)getCachedView(R.id.purchase_price_breakdown);
                    hiddenBreakdown.setVisibility(View.GONE);
                    ((FancyTextView)getCachedView(R.id.purchase_total_price)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231250, 0);
                }
            }
        });
        FancyApi.ResultList orders = item.getList("orders");
        // The date comes from the first order only. If it cannot be parsed, or there are no
        // orders, the row shows "Purchase " plus checkout_id instead.
        if(orders != null && orders.size() > 0) {
            String order_date = (String)orders.get(0).get("order_date");
            Date date = UserParser.parseDate(order_date);
            if(date != null) {
                FancyTextView purchase_date = (FancyTextView)getCachedView(R.id.purchase_date);
                purchase_date.setText(DateFormat.getDateInstance().format(date));
            } else {
                FancyTextView purchase_date = (FancyTextView)getCachedView(R.id.purchase_date);
                purchase_date.setText("Purchase " + item.getInt("checkout_id"));
            }
            ((LinearLayout)getCachedView(R.id.purchase_orders)).removeAllViews();

            // Each order gets a freshly inflated entry that is not attached during inflation and
            // is added right afterwards.
            for(FancyApi.ResponseMap order : orders) {
                LinearLayout purchase_orders = (LinearLayout)getCachedView(R.id.purchase_orders);
                View orderView = ViewUtils.inflate(purchase_orders, 2131493093, false);
                 ((LinearLayout)getCachedView(R.id.purchase_orders)).addView(orderView);

                FancyTextView order_number = (FancyTextView)orderView.findViewById(R.id.order_number);
                order_number.setText("#" + OrderHelper.getOrderId(order));
                FancyTextView order_status = (FancyTextView)orderView.findViewById(R.id.order_status);
                // Status is shown in upper case, and a missing status gives null text.
                String status = order == null ? null : (String)order.get("status");
                order_status.setText(status != null ? status.toUpperCase() : null);
                int saleCount = OrderHelper.getSaleItemCount(order);
                if(saleCount > 0) {
                    String title = SaleHelper.getTitle(OrderHelper.getSaleItem(order, 0));
                    // With several items, the first title is followed by a plural string for the
                    // rest, e.g. 3 items gives the title plus the quantity string for 2.
                    if(saleCount > 1) {
                        FancyTextView order_item = (FancyTextView)orderView.findViewById(R.id.order_item);
                        order_item.setText(title + " + " + getContext().getResources().getQuantityString(2131623942, saleCount - 1, saleCount - 1));
                    } else {
                        FancyTextView order_item = (FancyTextView)orderView.findViewById(R.id.order_item);
                        order_item.setText(title);
                    }
                    RecyclerView order_images = (RecyclerView)orderView.findViewById(R.id.order_images);
                    Context context = getContext();
                    // Each order gets its own horizontal image strip and adapter, sized by an
                    // image dimension and the shared spacing. suppressLayout(true) then holds back
                    // further layout requests on the strip.
                    order_images.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                    RecyclerView order_images2 = (RecyclerView)orderView.findViewById(R.id.order_images);
                    int image_size = getContext().getResources().getDimensionPixelSize(2131165368);
                    int spacing = getContext().getResources().getDimensionPixelSize(2131165191);

                    order_images2.setAdapter(new OrderImagesAdapter(order, image_size, spacing));
                    ((RecyclerView)orderView.findViewById(R.id.order_images)).suppressLayout(true);
                } else {
                    // Entries are inflated new on every bind, so hiding these views needs no
                    // matching reset elsewhere.
                    FancyTextView order_item = (FancyTextView)orderView.findViewById(R.id.order_item);
                    order_item.setVisibility(View.GONE);
                    RecyclerView order_images = (RecyclerView)orderView.findViewById(R.id.order_images);
                    order_images.setVisibility(View.GONE);
                }
                orderView.setOnClickListener(new OrderClickListener(order, this, parent));
            }
        } else {
            FancyTextView purchase_date = (FancyTextView)getCachedView(R.id.purchase_date);
            purchase_date.setText("Purchase " + item.getInt("checkout_id"));
        }
    }

    /**
     * Builds a right-aligned grid cell with the text size and color resources shared by labels and
     * amounts. Only the caller pads amount cells.
     */
    public final FancyTextView createPriceText() {
        FancyTextView amountText = new FancyTextView(getContext());
        GridLayout.LayoutParams amountTextParams = new GridLayout.LayoutParams();
        amountTextParams.setGravity(Gravity.RIGHT);
        amountText.setLayoutParams(amountTextParams);
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(2131165791));
        amountText.setTextColor(ContextCompat.getColor(this.getContext(), 2131099797));
        return amountText;
    }

    public PurchaseDetailView(Context context, LayoutInflater inflater) {
        super(context, null, inflater, 2131493092);
    }

    // Looks up a child view by id once and keeps it for later calls
    public View getCachedView(int id) {
        // A null result from findViewById is stored, but on the next call it counts as a miss, so
        // missing ids are searched again each time.
        if(viewCache == null)
            viewCache = new HashMap<>();
        View view = (View) viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }
        return view;

    }

    /**
     * Opens the order detail screen inside a wrapper activity, passing the id taken from the
     * response map as the order_id extra.
     */
    public static final class OrderClickListener implements View.OnClickListener {
        public final FancyApi.ResponseMap order;
        public final FeedHost host;

        @Override
        public final void onClick(View it) {
            Intent orderViewIntent = FancyWrapperActivity.newIntent(this.host.getActivity(), OrderDetailActivity.class);
            orderViewIntent.putExtra("order_id", OrderHelper.getOrderId(this.order));
            this.host.startActivity(orderViewIntent);
        }

        public OrderClickListener(FancyApi.ResponseMap order, PurchaseDetailView fromView, FeedHost host) {
            this.order = order;
            this.host = host;
        }
    }
}
