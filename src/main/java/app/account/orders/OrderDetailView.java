/*
 * Builds and refreshes the order detail screen for one order response map. The constructor
 * inflates the scroll layout and wires the support contact row. setOrder stores new order data and
 * calls populate, which fills the header table (date, status, ship-to, tracking), the item rows,
 * the price lines and total, and the note and gift message sections. Item rows are kept in
 * itemViews and reused across calls: sale items go through bindSaleItem, then gift cards through
 * bindGiftCardItem, and surplus views are hidden rather than removed. addPriceRow builds each
 * price line by hand, and resetScroll and resetItemImages return the screen to its top state.
 */
package app.account.orders;

import app.api.request.FancyApi;
import app.data.AddressHelper;
import app.data.UserParser;
import app.data.ObjectJsonParser;
import app.data.OrderHelper;
import app.data.SaleHelper;
import app.ui.util.AppPreferences;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEventScrollView;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableLinearLayoutRow;
import com.zallavia.app.widgets.styled.StyledTableTextInfoRow;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the view state for one order detail screen; every section is drawn from order, so setOrder
 * must supply it before populate shows anything.
 */
public class OrderDetailView
{
    /**
     * The owning activity, despite the field name; it supplies strings, the context, the action
     * bar and activity starts.
     */
    public OrderDetailActivity fragment;
    /**
     * Root view inflated in the constructor; all other view lookups go through it.
     */
    public ExtendedScrollEventScrollView scrollView = null;
    public LayoutInflater inflater;
    /**
     * One row view per item slot in the detail table, in row order; populate grows this list as
     * needed and hides unused entries but never shrinks it.
     */
    public List<View> itemViews = new ArrayList<View>();
    /**
     * Current order response; null until setOrder supplies one, and populate returns false while
     * it is null.
     */
    public FancyApi.ResponseMap order = null;
    /**
     * Flag given with the last setOrder; while it is set, a later call for the same order_id is
     * ignored.
     */
    public boolean flagged;

    public OrderDetailView(OrderDetailActivity activity, LayoutInflater inflater)
    {
        this.fragment = activity;
        this.inflater = inflater;
        // Inflated with no parent, so layout params on the root element only apply once the caller
        // adds scrollView to a container.
        this.scrollView = (ExtendedScrollEventScrollView) inflater.inflate(R.layout.order_detail, null);
        // itemViews is still empty at this point, so no image is reset yet.
        this.resetItemImages();

        // decorate the support email
        FancyTextView contactText = scrollView.findViewById(R.id.order_detail_contact_text);
        String emailStr = fragment.getString(R.string.order_detail_contact);
        String contactEmail = "cs@x.example";
        SpannableString spanString = new SpannableString(emailStr);

        // The color span is applied only when the contact address appears in the localized string;
        // otherwise the text is shown unstyled.
        int pos = emailStr.indexOf(contactEmail);
        if (pos >= 0)
            spanString.setSpan(new ForegroundColorSpan(0xff0000ff), pos, pos + contactEmail.length(), 0);
        contactText.setText(spanString);

        // mail click listener
        scrollView.findViewById(R.id.order_detail_contact_row).setOnClickListener(new SupportEmailClickListener(this));
    }

    /**
     * Returns true and changes nothing when the incoming order has the current order_id and the
     * current order was flagged; otherwise stores orderData and flagged, repopulates and returns
     * false. Example: order 42 shown with flagged true, then setOrder for 42 returns true with no
     * redraw; setOrder for 43 moves focus to the top, stores and redraws.
     */
    public boolean setOrder(int orderId, boolean newAnimation, FancyApi.ResponseMap orderData, boolean flagged)
    {
        // a different order moves the focus back to the top
        if (order == null || orderData == null || order.getInt("order_id") != orderData.getInt("order_id"))
        {
            Throwable throwable = new Throwable("setOrder");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            String stacktrace = sw.toString();

            // Focus goes to the dummy view only when the order changes or either side is null; a
            // same-ID refresh of an unflagged order keeps focus where it is.
            View dummy = scrollView.findViewById(R.id.scroll_dummy);
            if (dummy != null)
            {
                dummy.requestFocus();
            }

        }
        else if (this.flagged)
        {
            return true;
        }

        // Both fields are set before populate, which reads this.order directly and through
        // hasGiftCards.
        this.order = orderData;
        this.flagged = flagged;

        // populate's result is not passed on, so this path returns false even when orderData is
        // null and nothing is drawn.
        this.populate();
        return false;
    }

    /**
     * Returns the screen to its top state: focus on the dummy view, an immediate scroll to 0,0, a
     * ScrollToTopTask posted to run 100 ms later, item images reset and the swipe progress
     * indicator hidden.
     */
    public void resetScroll()
    {
        View dummy = scrollView.findViewById(R.id.scroll_dummy);
        if (dummy != null)
        {
            dummy.requestFocus();
        }

        if (scrollView != null)
        {
            scrollView.scrollTo(0, 0);
            scrollView.postDelayed(new ScrollToTopTask(this), 100);
        }

        this.resetItemImages();
        scrollView.hideSwipeProgressIndicator();
    }

    /**
     * Calls reset on the image of each item row that has one; the rows themselves stay in
     * itemViews.
     */
    public final void resetItemImages()
    {
        for (View itemView : this.itemViews)
        {
            FancyImageView imageView = itemView.findViewById(R.id.order_sale_image);
            if (imageView != null)
            {
                imageView.reset();
            }
        }
    }

    /**
     * Redraws every section from this.order and returns true, or returns false without touching
     * views when there is no order. Repeated calls rebind reused rows and rebuild the price lines,
     * so it can run again for the same or a new order.
     */
    public final boolean populate()
    {
        if (this.order == null)
        {
            return false;
        }

        // The action bar title changes only when this view shows the order the activity was opened
        // for and that ID is positive.
        if (OrderHelper.getOrderId(this.order) == fragment.orderId)
        {
            if (fragment.orderId > 0)
            {
                ActionBar actionBar = fragment.getSupportActionBar();
                if (actionBar != null)
                {
                    actionBar.setTitle(OrderHelper.formatOrderNumber(this.order));
                }
            }
        }


        // header section

        StyledTable table = scrollView.findViewById(R.id.order_detail_information_table);
        StyledTableTextInfoRow tableRow = (StyledTableTextInfoRow) table.getRowViewOfId(R.id.order_detail_date_txt);
        // order_date is parsed by UserParser.parseDate and shown in the long date style of the
        // default locale.
        tableRow.setText(this.order == null ? null : DateFormat.getDateInstance(DateFormat.LONG).format(UserParser.parseDate((String) order.get("order_date"))));

        tableRow = (StyledTableTextInfoRow) table.getRowViewOfId(R.id.order_detail_status_txt);
        tableRow.setText(this.order == null ? null : (String) order.get("status"));

        View shipingSpinnerRow = table.findViewById(R.id.order_detail_ship_to_spinner);
        tableRow = table.findViewById(R.id.order_detail_ship_to_txt);

        // A missing address shows the ship-to row and the spinner row; a present address hides the
        // spinner and hides the ship-to row when it formats to an empty string.
        FancyApi.ResponseMap address = this.order == null ? null : this.order.getMap("address");
        String formattedAddress = AddressHelper.formatAddress(address, false);
        // A blank address on an order that has gift cards shows the gift-card default message in
        // place of an address.
        if (UserParser.isBlank(formattedAddress) && this.hasGiftCards())
        {
            tableRow.setText(R.string.orders_gift_card_default_ship_to_msg);
        }
        else
        {
            tableRow.setText(formattedAddress);
        }
        if (address == null)
        {
            table.setRowVisibility(R.id.order_detail_ship_to_row, View.VISIBLE);
            shipingSpinnerRow.setVisibility(View.VISIBLE);
        }
        else
        {
            shipingSpinnerRow.setVisibility(View.GONE);
            table.setRowVisibility(R.id.order_detail_ship_to_row, formattedAddress.length() == 0 ? View.GONE : View.VISIBLE);
        }



        // Only the first tracking entry's url is used; the track button row is hidden when there
        // is no tracking or that url is blank, and otherwise is shown, enabled and opens the url
        // through LinkClickListener.
        ArrayList<FancyApi.ResponseMap> trackings = this.order == null ? null : this.order.getList("shipping_trackings");
        String orderTrackingUrl = null;
        if (trackings != null && trackings.size() != 0)
        {
            orderTrackingUrl = (String) trackings.get(0).get("url");
        }
        if (UserParser.isBlank(orderTrackingUrl))
        {
            table.setRowVisibility(R.id.order_detail_track_shipment_btn, View.GONE);
        }
        else
        {
            table.setRowVisibility(R.id.order_detail_track_shipment_btn, View.VISIBLE);
            table.setRowEnabled(R.id.order_detail_track_shipment_btn, true);
            table.setOnClickListener(R.id.order_detail_track_shipment_btn, new LinkClickListener(this, orderTrackingUrl));
        }

        // middle section

        StyledTable detailTable = scrollView.findViewById(R.id.order_detail_detail_table);

        int itemCount = OrderHelper.getSaleItemCount(this.order);
        int giftCardCount = OrderHelper.getGiftCardCount(this.order);

        // sale items, gift cards and hidden leftovers share one running row index
        int i = 0;
        // Example: with 2 sale items, 1 gift card and 5 existing views, slots 0 and 1 rebind sale
        // items, slot 2 rebinds a gift card, and slots 3 and 4 are hidden. With 1 existing view,
        // slots 1 and 2 are inflated and inserted instead.
        for (; i < itemCount; ++i)
        {
            FancyApi.ResponseMap item = OrderHelper.getSaleItem(this.order, i);
            if (i < this.itemViews.size())
            {
                this.bindSaleItem(item, this.itemViews.get(i));
            }
            else
            {
                // add view
                View view = this.inflater.inflate(R.layout.order_detail_sale_item, null);
                // New views are inserted at table position i, matching their index in itemViews,
                // so table rows stay in item order.
                detailTable.insertRow(i, view, i, false, true);
                this.itemViews.add(view);
                this.bindSaleItem(item, view);
            }
        }
        for (; i < itemCount + giftCardCount; ++i)
        {
            // Gift card indexes are offset by itemCount, so slot itemCount maps to gift card 0.
            FancyApi.ResponseMap item = OrderHelper.getGiftCard(this.order, i - itemCount);
            if (i < this.itemViews.size())
            {
                this.bindGiftCardItem(item, this.itemViews.get(i));
            }
            else
            {
                // add view
                View view = this.inflater.inflate(R.layout.order_detail_sale_item, null);
                detailTable.insertRow(i, view, i, false, true);
                this.itemViews.add(view);
                this.bindGiftCardItem(item, view);
            }
        }
        // Surplus views are hidden, not removed, so a later order with more items can reuse them;
        // their images are reset first.
        for (; i < this.itemViews.size(); ++i)
        {
            // remove
            View view = this.itemViews.get(i);
            FancyImageView imageView = (FancyImageView) view.findViewById(R.id.order_sale_image);
            if (imageView != null)
            {
                imageView.reset();
            }
            view.setVisibility(View.GONE);
        }

        StyledTableLinearLayoutRow priceRow = (StyledTableLinearLayoutRow) detailTable.getRowViewOfId(R.id.order_detail_detail_price_row);
        StyledTableLinearLayoutRow totalRow = (StyledTableLinearLayoutRow) detailTable.getRowViewOfId(R.id.order_detail_total_price_row);

        if (this.order != null)
        {
            Context context = fragment.getContext();

            if (context != null)
            {
                FancyApi.ResponseMap orderInfo = this.order;
                ArrayList<OrderHelper.Label> labels = new ArrayList<OrderHelper.Label>();
                // stringIds and keys are parallel arrays: entry k is the heading for the value
                // stored under keys[k].
                int[] stringIds = {
                        R.string.order_heading_subtotal,
                        R.string.order_heading_shipping,
                        R.string.order_heading_tax,
                        R.string.order_heading_coupon,
                        R.string.order_heading_fancyrebate,
                        R.string.order_heading_gift_card
                };
                String[] keys = {
                        "subtotal_price",
                        "shipping",
                        "tax",
                        "coupon_amount",
                        "fancy_rebate",
                        "fancy_gift_card"
                };
                String currencyCode = (String) orderInfo.get("currency_type");
                for (int k = 0; k < stringIds.length; ++k)
                {
                    // Coupon, rebate and gift card lines may be dropped; subtotal, shipping and
                    // tax lines are always listed.
                    boolean mayHide = false;
                    if (stringIds[k] == R.string.order_heading_coupon || stringIds[k] == R.string.order_heading_fancyrebate
                            || stringIds[k] == R.string.order_heading_gift_card)
                    {
                        mayHide = true;
                    }

                    String valueStr = orderInfo.getString(keys[k]);

                    // A droppable line is kept only when its key is present and its value is
                    // neither "0.00" nor "0". Example: coupon_amount "5.00" adds a line, while
                    // "0.00" or a missing key adds none.
                    if (!mayHide || (orderInfo.containsKey(keys[k]) && !valueStr.equals("0.00") && !valueStr.equals("0")))
                    {
                        CharSequence span = UserParser.formatSpannedPrice(valueStr, currencyCode);
                        labels.add(new OrderHelper.Label(stringIds[k], span, mayHide));
                    }
                }

                // Both price containers are cleared before lines are added, so repeated populate
                // calls do not stack duplicate lines.
                priceRow.removeAllViews();
                for (OrderHelper.Label label : labels)
                {
                    this.addPriceRow(context, priceRow, label, false);
                }

                totalRow.removeAllViews();

                FancyApi.ResponseMap data = this.order;
                AppPreferences prefs = AppPreferences.getInstance(context);
                // The total is formatted in the order's currency_type; a local-currency amount is
                // added only when the local code is not "USD" and the stored currency_rate is
                // positive, a test the -1 default fails when no rate is stored.
                String fancybucks = (String) data.get("currency_type");
                String total = (String) data.get("total_price");

                CharSequence fancybucksSpan = UserParser.formatSpannedPrice(total, fancybucks);
                float rate = prefs.prefs.getFloat("currency_rate", -1.0F);
                HashMap<String, String> localCurrency = prefs.getCurrencyInfo();
                CharSequence localCurrencySpan = null;
                if (!"USD".equals(localCurrency.get("code")) && !(rate <= 0.0F))
                {
                    try
                    {
                        float localAmount = Float.parseFloat(total) * rate;
                        // Converted amounts of 100 or more are rounded to the nearest whole number
                        // by adding 0.5 and truncating; smaller ones keep their fraction. Example:
                        // total "40.00" at rate 2.76 gives about 110.4, shown as 110.0; at rate
                        // 1.5 it gives 60.0, unchanged.
                        localAmount = localAmount >= 100.0F ? (float)((int)(localAmount + 0.5F)) : localAmount;

                        // Concatenating the float gives text such as "110.0", which
                        // formatSpannedPrice receives along with the local symbol and code.
                        String formatAmount = "" + localAmount;
                        localCurrencySpan = UserParser.formatSpannedPrice(formatAmount, localCurrency.get("symbol"), localCurrency.get("code"), true, false);
                    }
                    catch (NumberFormatException ignored)
                    {
                        ;
                    }
                }

                // The local amount travels as the label's subtitle; addPriceRow with bottom set
                // prints it under the total.
                OrderHelper.Label label = new OrderHelper.Label(R.string.app_currency_total, fancybucksSpan, localCurrencySpan, false);
                this.addPriceRow(context, totalRow, label, true);
            }
        }

        // note to merchant
        LinearLayout messageTable = scrollView.findViewById(R.id.order_detail_note_to_merchant_table);
        String orderNote = this.order == null ? null : (String) this.order.get("note");
        // The merchant note is hidden for orders with gift cards even when a note exists.
        if (UserParser.isBlank(orderNote) || this.hasGiftCards())
        {
            messageTable.setVisibility(View.GONE);
        }
        else
        {
            messageTable.setVisibility(View.VISIBLE);

            FancyTextView tx = messageTable.findViewById(R.id.order_detail_note_message_txt);
            tx.setText(orderNote);
        }

        // gift message
        messageTable = scrollView.findViewById(R.id.order_detail_gift_message_table);
        String giftMessage = this.order == null ? null : (String) this.order.get("gift_message");
        // The gift message is shown whenever it is not blank, with or without gift cards.
        if (UserParser.isBlank(giftMessage))
        {
            messageTable.setVisibility(View.GONE);
        }
        else
        {
            messageTable.setVisibility(View.VISIBLE);

            FancyTextView tx = messageTable.findViewById(R.id.order_detail_gift_message_txt);
            tx.setText(giftMessage);
        }
        return true;
    }

    /**
     * Fills one item row from a sale item map, and a tap on the row starts the intent built by
     * NavigationHelper.newThingIntent for the item's thing_id. Nothing happens while
     * fragment.isAdded() is false, and the row is hidden when there is no current order.
     */
    public final void bindSaleItem(FancyApi.ResponseMap item, View view)
    {
        if (!this.fragment.isAdded())
        {
            return;
        }
        if (order == null)
        {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        FancyImageView image = view.findViewById(R.id.order_sale_image);
        TextView title = view.findViewById(R.id.order_sale_title);
        TextView option = view.findViewById(R.id.order_sale_option);
        TextView quantity = view.findViewById(R.id.order_sale_quantity);
        TextView price = view.findViewById(R.id.order_sale_price);

        CharSequence priceStr = null;

        // The image URL falls back from thumb_image_url_310 to thumb_image_url_200 to image_url on
        // the first image; with no images the URL passed is null.
        FancyApi.ResultList images = (item == null ? null : (FancyApi.ResultList) item.get("images"));
        String imageUrl = null;
        if (images != null && images.size() > 0)
        {
            FancyApi.ResponseMap firstImage = images.get(0);
            imageUrl = (String) firstImage.get("thumb_image_url_310");
            if (imageUrl == null)
                imageUrl = (String) firstImage.get("thumb_image_url_200");
            if (imageUrl == null)
                imageUrl = (String) firstImage.get("image_url");
        }

        image.setImageUrl(imageUrl);

        title.setText(SaleHelper.getTitle(item));
        option.setText(item == null ? null : (String) item.get("selected_option_value"));

        // The multiplier defaults to 1 and takes the item's quantity only when the item is
        // available for sale and quantity is at least 1; a null item gives -1, which clears the
        // text. Example: available with quantity 3 shows " × 3"; unavailable, or quantity 0, shows
        // " × 1".
        int availableQuantity = 1;
        if (item == null)
        {
            availableQuantity = -1;
        }
        else if (item.getBoolean("available_for_sale"))
        {
            int itemQuantity = item.getInt("quantity");
            if (itemQuantity >= 1)
            {
                availableQuantity = itemQuantity;
            }
        }
        if (availableQuantity <= 0)
        {
            quantity.setText(null);
        }
        else
        {
            quantity.setText(" \u00D7 " + availableQuantity);
        }

        if (item != null)
        {
            String currencyCode = (String) item.get("currency_type");
            priceStr = UserParser.formatSpannedPrice((String) item.get("price"), currencyCode);
        }
        price.setText(priceStr);

        // thingId is final so the anonymous click listener can capture it.
        final long thingId = item.getLong("thing_id");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.startActivity(a.g.a.b.d.l.u.NavigationHelper.newThingIntent(fragment.getActivity(), thingId));
            }
        });
    }

    /**
     * True only when the current order has a non-empty gift_cards list; populate uses it to pick
     * the ship-to text and to hide the merchant note.
     */
    public final boolean hasGiftCards()
    {
        if (order == null)
        {
            return false;
        }
        ArrayList<FancyApi.ResponseMap> giftCards = order.getList("gift_cards");
        return (giftCards != null && giftCards.size() > 0);
    }
    /**
     * Reuses the sale item layout for a gift card: stock image, a title with the formatted amount,
     * the recipient in the option line, the personal message in the quantity line and no price. A
     * tap starts the intent from NavigationHelper.newGiftCardIntent.
     */
    public final void bindGiftCardItem(FancyApi.ResponseMap item, View view)
    {
        if (order == null)
        {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        FancyImageView image = view.findViewById(R.id.order_sale_image);
        TextView title = view.findViewById(R.id.order_sale_title);
        TextView option = view.findViewById(R.id.order_sale_option);
        TextView quantity = view.findViewById(R.id.order_sale_quantity);
        TextView price = view.findViewById(R.id.order_sale_price);


        // reset runs first because this view may have held a sale item image in an earlier
        // populate.
        image.reset();
        image.setImageResource(R.drawable.stock_large);
        title.setText(fragment.getString(R.string.orders_gift_card) + " - " + (item == null ? "" : UserParser.formatAmount((String)item.get("amount"))));

        price.setText(null);
        option.setText(ObjectJsonParser.formatRecipient(item));

        quantity.setText(item == null ? "" : (String) item.get("personal_message"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.startActivity(a.g.a.b.d.l.u.NavigationHelper.newGiftCardIntent(fragment.getActivity()));
            }
        });
    }

    /**
     * Appends one price line to priceRow: a weighted title on the left and the amount on the
     * right, plus an optional grey subline for the total. bottom selects the total style (medium
     * size and font, darker color); label.visible selects a green style that puts a minus sign
     * before the amount.
     */
    public final void addPriceRow(Context context, LinearLayout priceRow, OrderHelper.Label label, boolean bottom)
    {
        Resources resources = context.getResources();

        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        FancyTextView title = new FancyTextView(context);
        if (!label.visible)
        {
            title.setTextColor(bottom ? 0xff2f333b : 0xb33c4047);
        }
        else
        {
            title.setTextColor(0xff69a34e);
        }
        title.setIncludeFontPadding(false);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(bottom ? R.dimen.styled_table_text_size_medium : R.dimen.styled_table_text_size));
        if (bottom)
        {
            title.setMediumFont();
        }
        title.setText(label.iconRes);
        // The heading's string resource ID is reused as the view ID, so each title can be found by
        // its heading resource.
        title.setId(label.iconRes);

        // Zero width with weight 1 lets the title take all space the value does not need, which
        // pushes the value to the right edge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        horizontalLayout.addView(title, layoutParams);

        FancyTextView value = new FancyTextView(context);
        value.setIncludeFontPadding(false);
        value.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(bottom ? R.dimen.styled_table_text_size_medium : R.dimen.styled_table_text_size));
        if (bottom)
        {
            value.setMediumFont();
        }
        if (label.visible)
        {
            value.setTextColor(0xff69a34e);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append('-');
            builder.append(label.title);
            value.setText(builder);
        }
        else
        {
            value.setTextColor(bottom ? 0xff2f333b : 0xb33c4047);
            value.setText(label.title);
        }

        horizontalLayout.addView(value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // add both
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.padding_medium);
        priceRow.addView(horizontalLayout, layoutParams);

        // The subline appears only on the total line and only when a local-currency amount was
        // computed; it is prefixed with the order_heading_total_USD string.
        if (bottom && label.subtitle != null)
        {
            TextView subTotalView = new FancyTextView(context);
            subTotalView.setIncludeFontPadding(false);
            subTotalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.styled_table_text_size_medium));
            subTotalView.setTextColor(0xffadafb3);
            subTotalView.setGravity(Gravity.RIGHT);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(context.getString(R.string.order_heading_total_USD));
            builder.append(" ");
            builder.append(label.subtitle);
            subTotalView.setText(builder);

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.padding_medium);
            priceRow.addView(subTotalView, layoutParams);
        }
    }

}
