/*
 * Shows the shopping cart as a table of item rows with a subtotal header, plus two horizontal card
 * lists below it: saved-for-later items, loaded page by page, and collection items that have a
 * sale. The cart comes from fragment arguments, from the edit screen's result, or from a network
 * fetch. Every path ends in buildCartLayout followed by loadCollection. loadCollection issues two
 * independent requests, and updateListViews redraws the lists only after both have produced a
 * list. Checkout, wallet and Samsung Pay buttons start payment only while every cart item is
 * available before shipping.
 */
package app.cart;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.CartItemRequest;
import app.api.request.FancyApi.CheckoutCreate;
import app.api.request.FancyApi.LaterCartItems;
import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.PagedListener;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.ThingFeed;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.data.SaleHelper;
import app.data.StoreItemHelper;
import app.feed.FeedHost;
import app.home2.CartCallback;
import app.search.AddToCartDialog;
import app.ui.base.FancyFragment;
import app.ui.base.GoogleWalletHelper;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.FontSpan;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.payment.UnifiedCartActivity;
import com.zallavia.app.activities.payment.UnifiedCartEditActivity;
import com.zallavia.app.activities.payment.UnifiedConfirmationActivity;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.HorizontalListView;
import com.zallavia.app.widgets.SelectableArrayAdapter;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEventScrollView;
import com.zallavia.app.widgets.extscroll.OnSwipeToActionListener;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.CardFeedView;
import com.zallavia.app.widgets.feed.FeedCardWrapperView;
import com.zallavia.app.widgets.styled.StyledChooserDialog;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledTable;

public class UnifiedCartFragment extends FancyFragment implements OnClickListener {
    public static String TAG = "UnifiedCartFragment";
    /**
     * Request code for the checkout flow; onActivityResult routes an OK result to the confirmation
     * screen and any other result to a cart refetch.
     */
    public static int REQUEST_CHECKOUT = 5001;
    /**
     * Shared across instances: onResume refetches when the last layout build happened before this
     * time; at -1 no build time compares below it.
     */
    public static long refreshCutoff = -1L;

    public View rootView = null;
    public ExtendedScrollEventScrollView scroller = null;
    public AppPreferences session = null;
    public boolean checkoutEnabled = false;
    /**
     * Time of the last buildCartLayout call; stays -1 until the first build, which keeps onResume
     * from refetching a cart that was never shown.
     */
    public long lastBuildTime = -1;
    public FullScreenProgressDialog progressDialog = null;
    /**
     * Only initialised to false; no method shown reads or writes it.
     */
    public boolean refreshing = false;
    /**
     * Cart response as last received; cartItems is its "items" list and both are replaced together
     * on every reload.
     */
    public ResponseMap cart = null;
    public ResultList cartItems = null;
    public ImageViewLoader imageLoader = new ImageViewLoader();
    /**
     * Both lists are null until loaded; updateListViews stays inactive until neither is null.
     */
    public ResultList laterItems = null;
    public ResultList wishlistItems = null;
    /**
     * Paging state for the saved-for-later list; currentPage 0 means no page has been requested
     * yet.
     */
    public Integer currentPage = 0;
    public Integer totalPages = 0;
    /**
     * Set when a later-items page request starts, so scrolling the later list does not start a
     * second request for the same page.
     */
    public Boolean loadingMore = false;

    /**
     * Static so callbacks holding only a fragment reference can close the dialog; nulling the
     * field lets showProgress open a new one later.
     */
    public static void dismissProgressDialog(UnifiedCartFragment f) {
        if (f.progressDialog != null) {
            f.progressDialog.dismiss();
            f.progressDialog = null;
        }
    }

    /**
     * With a null cart this only starts a silent refetch, so the scroll-to-top runs before the new
     * cart arrives.
     */
    public void setCart(ResponseMap cart) {
        if (cart == null) {
            fetchCart(false);
        }
        else {
            this.cart = cart;
            this.cartItems = cart.getList("items");
            buildCartLayout();
            loadCollection();
        }
        scroller.scrollToTopY(0);
    }

    @Override
    public boolean useGoogleClient() {
        return true;
    }

    /**
     * Rebuilds the whole cart table from cart and cartItems: either the empty-cart row, or a
     * header and one row per item. It then sets checkoutEnabled and refreshes the options menu.
     */
    public final void buildCartLayout() {
        lastBuildTime = System.currentTimeMillis();
        StyledTable table = ((StyledTable)rootView.findViewById(R.id.cart_main_table));
        // Rows from the previous build are removed first, so each rebuild starts from an empty
        // table.
        table.removeAllRows();
        View buttonsView = rootView.findViewById(R.id.cart_buttons);
        if (cart == null || cartItems.size() == 0) { // empty cart
            View cartEmpty = getLayoutInflater().inflate(R.layout.app_cart_empty, null);
            table.addRow(cartEmpty);
            cartEmpty.findViewById(R.id.cart_continue_shopping).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continue shopping closes the cart screen, and when a cart holder is
                    // registered it also switches its drawer to the shop entry.
                    finishCartActivity();

                    if (UnifiedCartActivity.cartHolder != null) {
                        ((CartCallback) UnifiedCartActivity.cartHolder).activity.selectMenuItem(R.id.drawer_menu_shop);
                        // The holder is cleared so the shop selection happens once per
                        // registration.
                        UnifiedCartActivity.cartHolder = null;
                    }

                }
            });

            // An empty cart hides all payment buttons and blocks checkout.
            buttonsView.setVisibility(View.GONE);
            checkoutEnabled = false;
        }
        else {
            int cartCount = cartItems.size();
            View cartHeader = getLayoutInflater().inflate(R.layout.app_cart_header, null);
            table.addRow(cartHeader);

            // Formatting the subtotal with the user's currency settings may fail; then the header
            // falls back to the plain "cart" label and a generic price format.
            String subTotal = (String)cart.get("subtotal_price");
            String formattedSubTotal = UserParser.formatCurrencyPrice(AppPreferences.getInstance(getActivity()), subTotal);
            if (formattedSubTotal == null) {
                ((FancyTextView) cartHeader.findViewById(R.id.cart_items_subtotal_label)).setText(getString(R.string.cart));
                formattedSubTotal = UserParser.formatPrice((String) cart.get("subtotal_price"), null, null, false);
            }
            else {
                ((FancyTextView) cartHeader.findViewById(R.id.cart_items_subtotal_label)).setText(getString(R.string.cart_total_is_colon));
            }

            ((FancyTextView)cartHeader.findViewById(R.id.cart_items_count)).setText(getResources().getQuantityString(R.plurals.cart_items_count, cartCount, cartCount, cartCount).toUpperCase());
            ((FancyTextView)cartHeader.findViewById(R.id.cart_items_subtotal)).setText(formattedSubTotal);

            boolean allAvailable = true;
            // Each row is tagged with its list index, which the fragment's onClick default branch
            // uses to open that item.
            for (int i = 0; i < cartCount; i++) {
                ResponseMap item = cartItems.get(i);
                View viewRow = getLayoutInflater().inflate(R.layout.app_cart_item, null);
                table.addRow(2 * 10000 + i, viewRow, false, true);

                viewRow.setTag(i);
                viewRow.setFocusable(true);
                viewRow.setOnClickListener(this);
                bindCartItem(viewRow, item, imageLoader, false, null);

                // checkoutEnabled ends true only if every item reports available_before_shipping.
                // For example, with three items where the second is false, the flag becomes false
                // and stays false.
                if (allAvailable && item.getBoolean("available_before_shipping")) {
                    allAvailable = true;
                }
                else {
                    allAvailable = false;
                }
            }
            buttonsView.setVisibility(View.VISIBLE);
            checkoutEnabled = allAvailable;
            // Runs after checkoutEnabled is final, so the checkout button's enabled state matches
            // this build.
            updatePaymentButtons();
        }
        // Invalidating the menu reruns onPrepareOptionsMenu, so the edit item appears or
        // disappears with the new item count.
        androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    /**
     * Finishes only when hosted by the cart activity; in any other host the calls that close the
     * cart screen do nothing.
     */
    public final void finishCartActivity() {
        Activity activity = getActivity();
        if (activity instanceof UnifiedCartActivity) {
            activity.finish();
        }

    }

    /**
     * Requests the next later-items page. currentPage 0 always passes, so the first page loads
     * before totalPages is known. Afterwards a page is requested only while currentPage is below
     * totalPages; at 0 the request is for page 1.
     */
    public final void loadNextPage() {
        if (currentPage == 0 || currentPage < totalPages) {
            LaterCartItems cartItems = new LaterCartItems(getActivity(), currentPage + 1);
            loadingMore = true;
            // CartLoadCallback receives the page result; updating currentPage, totalPages and
            // loadingMore is left to that callback.
            cartItems.start(new CartLoadCallback(this, cartItems));
        }
    }

    /**
     * Restarts both lists from scratch: later items through paged loading, and the collection
     * through one request for 20 entries.
     */
    public final void loadCollection() {
        // The spinner and hidden tables are shown only when a list was still unloaded; a reload
        // over visible lists keeps them on screen until new data arrives.
        if (laterItems == null || wishlistItems == null) {
            rootView.findViewById(R.id.cart_list_spinner).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cart_later_table).setVisibility(View.GONE);
            rootView.findViewById(R.id.cart_wishlist_table).setVisibility(View.GONE);
        }
        currentPage = 0;
        // laterItems becomes an empty list at once while wishlistItems becomes null, so
        // updateListViews waits only for the collection request.
        laterItems = new ResultList();
        wishlistItems = null;
        loadNextPage();

        ThingFeed wishlistCall = new ThingFeed(getActivity());
        int userId = session.getUserId();
        wishlistCall.url = "https://api.shop.example/v1/users/collection";
        wishlistCall.query = "&user_id=" + userId + "&external=true&include_sale_images=true&for_cart=true&count=20";
        wishlistCall.jsonKey = "collection";
        wishlistCall.allowEmpty = true;
        wishlistCall.useClientToken = true;
        // Both the result and error handlers leave wishlistItems non-null, which unblocks
        // updateListViews.
        wishlistCall.start(new PagedListener<Long>() {
            @Override
            public void onResult(ResultList results, PageCursors cursors) {
                // Keeps only collection entries that have a first sale; entries without one are
                // dropped before display.
                wishlistItems = new ResultList();
                for (int i = 0; i < results.size(); i++) {
                    ResponseMap item = results.get(i);
                    ResponseMap sale = StoreItemHelper.getFirstSale(item);
                    if (sale != null) {
                        wishlistItems.add(item);
                    }
                }

                // The filtered list is stored even after the fragment is detached; only the view
                // update is skipped.
                if (!isAdded()) return;

                updateListViews();
            }

            @Override
            public void onError(String description) {
                if (!isAdded()) return;

                wishlistItems = new ResultList();
                updateListViews();
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Static adapter for both card lists. wishlistMode selects the collection layout and actions;
     * otherwise it shows later items and drives their paging.
     */
    public static class CartAdapter extends BaseAdapter implements OnClickListener {

        public static class ViewHolder {
            public CardFeedView card;
        }

        public ResultList items;
        public final LayoutInflater inflater;
        public final Activity activity;
        public final int cardWidth;
        public final int cardHeight;
        public final boolean wishlistMode;
        public final ImageViewLoader imageLoader;
        public final UnifiedCartFragment fragment;

        /**
         * The card size comes from dimension resources and is fixed for the adapter's lifetime.
         * items may be swapped later by updateListViews.
         */
        public CartAdapter(Activity activity, UnifiedCartFragment fragment, ResultList items, boolean wishlistMode, ImageViewLoader imageLoader) {
            this.activity = activity;
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(activity);
            this.items = items;
            this.cardWidth = activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_b_width);
            this.cardHeight = activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_b_height);
            this.wishlistMode = wishlistMode;
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            // The collection list shows at most 12 cards; 20 filtered items display as 12. Later
            // items show in full.
            if (!wishlistMode) {
                return this.items.size();
            }
            else {
                return Math.min(this.items.size(), 12);
            }
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Creates a card on first use and stores it in a ViewHolder tag, then rebinds it on every
         * call. It prefetches images for the following cards, and near the end of the later list
         * it asks for another page.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ResponseMap item = items.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                // The anonymous CardFeedView binds title and price differently per mode:
                // collection items use "name" and their first sale's deal price, later items use
                // "title" and "item_price".
                CardFeedView cardContent = new CardFeedView(activity, 2, inflater, R.layout.app_cart_card) {
                    @Override
                    public void setItem(FeedHost host, ResponseMap item, ImageViewLoader imageLoader) {
                        View view = this.getContentView();

                        boolean wishlistMode = CartAdapter.this.wishlistMode;
                        imageLoader.loadImage(((FancyImageView) view.findViewById(R.id.main_image)), (String)item.get("image_url"));
                        if (wishlistMode) {
                            ((FancyTextView) view.findViewById(R.id.card_item_title)).setText((String)item.get("name"));
                            ResponseMap sale = StoreItemHelper.getFirstSale(item);
                            ((FancyTextView) view.findViewById(R.id.card_item_price)).setText(sale == null ? "" : UserParser.formatPrice(Double.valueOf(SaleHelper.getDealPriceValue(sale)).toString(), null, null, false));
                        }
                        else {
                            ((FancyTextView) view.findViewById(R.id.card_item_title)).setText((String)item.get("title"));
                            ((FancyTextView) view.findViewById(R.id.card_item_price)).setText(UserParser.formatPrice((String)item.get("item_price"), null, null, false));
                        }
                    }
                };
                // Tapping the card body goes to the adapter's onClick, which opens the options
                // chooser.
                cardContent.findViewById(R.id.card_item).setOnClickListener(CartAdapter.this);
                cardContent.findViewById(R.id.card_add_cart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card's item index is read at click time rather than captured, so a
                        // recycled card acts on the item it currently shows.
                        ResponseMap current = items.get(cardContent.getItemIndex());
                        if (wishlistMode) {
                            saveToWishlist(fragment, current);
                        }
                        else {
                            moveToLater(fragment, current);
                        }
                    }
                });
                convertView = FeedCardWrapperView.cardView(this.activity, cardContent, this.cardWidth, this.cardHeight);
                holder = new ViewHolder();
                holder.card = cardContent;
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // setItemIndex is updated together with the item on every bind; both click handlers
            // rely on that index.
            final ResponseMap holderItem = items.get(position);
            holder.card.setItem(null, holderItem, imageLoader);
            holder.card.setItemIndex(position);
            // prefetch images of the next cards
            for (int j = position + 1; j < Math.min(position + 3, getCount()); j++) {
                // Queues images for at most the next two positions: position 4 in a list of 20
                // queues positions 5 and 6, while the last position queues none.
                ImageLoader.queueDownload((String)items.get(j).get("image_url"));
            }

            // Later list only: a page request fires once the shown position is within the last
            // five. With 20 items, positions 15 to 19 trigger it unless a load is already running.
            if (!wishlistMode && position > getCount() - 6 && !fragment.loadingMore) {
                fragment.loadNextPage();
            }

            return convertView;
        }

        /**
         * Walks up from the tapped view to its CardFeedView to find the item index, then offers
         * actions in a chooser. If no such ancestor exists, the tap is ignored.
         */
        @Override
        public void onClick(View view) {
            ViewParent parent = view.getParent();
            while (parent != null && !(parent instanceof CardFeedView)) {
                parent = parent.getParent();
            }

            if (parent == null) {
                return;
            }
            BaseFeedView container = (CardFeedView)parent;

            ResponseMap item = items.get(container.getItemIndex());
            boolean available = false;

            // Availability is read from the item's first sale in collection mode and from the cart
            // item itself otherwise; a collection item without a sale counts as unavailable.
            if (wishlistMode) {
                ResponseMap sale = StoreItemHelper.getFirstSale(item);
                if (sale != null) {
                    available = SaleHelper.isAnyAvailable(sale);
                }
            }
            else {
                available = SaleHelper.isAnyAvailable(item);
            }

            StyledChooserDialog optionsChooser = new StyledChooserDialog(activity);
            optionsChooser.setDialogTitle(wishlistMode ? StoreItemHelper.getName(item) : SaleHelper.getTitle(item));

            StyledChooserDialog.OnSingleChosenListener listener = new StyledChooserDialog.OnSingleChosenListener() {
                @Override
                public void onChosen(Object tag, CharSequence text, Object ignored) {
                    // Tags: 0 opens the item page, 1 runs the mode's move action, 2 runs the
                    // mode's remove action; each choice closes the chooser afterwards.
                    if (((Integer)tag).intValue() == 0) {
                        // A null item falls back to thing id 0.
                        activity.startActivity(a.g.a.b.d.l.u.NavigationHelper.newThingIntent(activity, item == null ? 0 : item.getLong("thing_id")));
                    }
                    else if (((Integer)tag).intValue() == 1) {
                        if (wishlistMode) {
                            saveToWishlist(fragment, item);
                        } else {
                            moveToLater(fragment, item);
                        }
                    }
                    else if (((Integer)tag).intValue() == 2) {
                        if (wishlistMode) {
                            removeReactionTags(fragment, item);
                        } else {
                            removeCartItem(fragment, item);
                        }

                    }
                    optionsChooser.dismiss();
                }
            };

            Integer tags[];
            String options[];

            // Unavailable items are offered only view and delete; the tag 1 action is left out.
            if (available) {
                tags = new Integer[] { Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2) };
                options = new String[] { activity.getString(R.string.select_view_item), activity.getString(wishlistMode ? R.string.wishlist_add_to_cart : R.string.select_save_later), activity.getString(R.string.delete) };
            }
            else {
                tags = new Integer[] { Integer.valueOf(0), Integer.valueOf(2) };
                options = new String[] { activity.getString(R.string.select_view_item), activity.getString(R.string.delete) };
            }

            SelectableArrayAdapter adapter = new SelectableArrayAdapter(activity, tags, options);
            optionsChooser.setAdapterWithSingle(adapter, listener, false);
            optionsChooser.show();
        }
    }

    /**
     * Applies loaded data to both horizontal lists. A non-empty list shows its table and reuses or
     * creates its adapter; an empty list hides the table and detaches any adapter.
     */
    public final void updateListViews() {
        // Returns until both loads have finished; the first call after that also closes any
        // progress dialog still open.
        if (laterItems == null || wishlistItems == null) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        rootView.findViewById(R.id.cart_list_spinner).setVisibility(View.GONE);
        HorizontalListView listView = (HorizontalListView)rootView.findViewById(R.id.cart_later_listview);
        CartAdapter laterAdapter = (CartAdapter)listView.getAdapter();

        if (laterItems.size() > 0) {
            rootView.findViewById(R.id.cart_later_table).setVisibility(View.VISIBLE);
            // An existing adapter gets the new list and is notified, which keeps the list view
            // rather than rebuilding it.
            if (laterAdapter != null) {
                laterAdapter.items = laterItems;
                laterAdapter.notifyDataSetChanged();
            }
            else {
                listView.setAdapter(new CartAdapter(getActivity(), this, laterItems, false, imageLoader));
            }
        }
        else {
            rootView.findViewById(R.id.cart_later_table).setVisibility(View.GONE);
            if (laterAdapter != null) {
                listView.setAdapter(null);
            }
        }

        listView = (HorizontalListView)rootView.findViewById(R.id.cart_wishlist_listview);
        CartAdapter wishlistAdapter = (CartAdapter)listView.getAdapter();

        if (wishlistItems.size() > 0) {
            rootView.findViewById(R.id.cart_wishlist_table).setVisibility(View.VISIBLE);
            if (wishlistAdapter != null) {
                wishlistAdapter.items = wishlistItems;
                wishlistAdapter.notifyDataSetChanged();
            }
            else {
                listView.setAdapter(new CartAdapter(getActivity(), this, wishlistItems, true, imageLoader));
            }
        }
        else {
            rootView.findViewById(R.id.cart_wishlist_table).setVisibility(View.GONE);
            if (wishlistAdapter != null) {
                listView.setAdapter(null);
            }
        }
    }

    /**
     * Static so the static adapter can call it with its fragment. It sends a PUT for the cart item
     * id to the later endpoint, with the parsed price and an analytics bundle keyed by sale id. A
     * progress dialog shows until CartRefreshCallback runs.
     */
    public static void moveToLater(UnifiedCartFragment f, ResponseMap item) {
        CartItemRequest call = new CartItemRequest(f.getActivity());
        f.showProgress();
        call.url = "https://api.shop.example/rest-api/v1/carts/later/" + item.getInt("id");
        call.method = "PUT";
        call.price = UserParser.parseNumber((String)item.get("item_price"));
        call.analyticsBundle = new Bundle();
        call.analyticsBundle.putString("fb_content_type", "product");
        call.analyticsBundle.putString("fb_content_id", "" + item.getInt("sale_id"));
        call.start(new CartRefreshCallback(f, item));
    }

    /**
     * Sends a LaterCartItems request carrying the item's id and hands the result to
     * ListRemoveCallback, with the progress dialog open meanwhile.
     */
    public static void removeCartItem(UnifiedCartFragment f, ResponseMap item) {
        LaterCartItems call = new LaterCartItems(f.getActivity());
        call.itemId = item.getInt("id");
        f.showProgress();
        call.start(new ListRemoveCallback(f, item));
    }

    /**
     * Sends a DELETE for all reaction tags of the item's thing, with the "tag:all" parameter;
     * CartRemoveCallback handles the result.
     */
    public static void removeReactionTags(UnifiedCartFragment f, ResponseMap item) {
        CartItemRequest call = new CartItemRequest(f.getActivity());
        f.showProgress();
        call.url = "https://api.shop.example/rest-api/v1/things/" + StoreItemHelper.getThingId(item) + "/reaction-tags";
        call.method = "DELETE";
        call.params = new String[] { "tag:all" };
        call.start(new CartRemoveCallback(f, item));
    }

    /**
     * Opens the add-to-cart dialog for the item's first sale, tagged with the cart page and
     * wishlist sources; it does nothing when the item has no sale.
     */
    public static void saveToWishlist(UnifiedCartFragment f, ResponseMap item) {
        ResponseMap sale = StoreItemHelper.getFirstSale(item);
        if (sale != null) {
            AddToCartDialog.addToCart(f.getActivity(), item, sale, 0, null, "cart page", "wishlist");
        }
    }

    /**
     * Returns early if a dialog is already open, so overlapping requests share one dialog until
     * dismissProgressDialog or updateListViews closes it.
     */
    public final void showProgress() {
        if (progressDialog != null) return;

        progressDialog = FullScreenProgressDialog.show(getActivity());
    }

    /**
     * Sets checkout enabled from checkoutEnabled and shows each payment button only when the
     * device check allows it. The fast-checkout marker additionally needs
     * DeviceUtils.samsungPayFastCheckout to be exactly TRUE.
     */
    public final void updatePaymentButtons() {
        boolean isSamsungPayAvailable = DeviceUtils.isSamsungPayAvailable(getContext());
        boolean isGooglePayOnly = DeviceUtils.isGooglePayOnly(getContext());

        View contentView = rootView.findViewById(R.id.cart_buttons);
        contentView.findViewById(R.id.cart_checkout).setEnabled(checkoutEnabled);
        contentView.findViewById(R.id.cart_spay_button).setVisibility(isSamsungPayAvailable ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.cart_wallet_button).setVisibility(isGooglePayOnly ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.cart_spay_fco_enabled).setVisibility(isSamsungPayAvailable && Boolean.TRUE.equals(DeviceUtils.samsungPayFastCheckout) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECKOUT) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful checkout forwards all result extras to the confirmation screen
                // before the cart screen closes.
                Intent state = new Intent(getActivity(), UnifiedConfirmationActivity.class);
                state.putExtras(data);
                startActivity(state);
                finishCartActivity();
            }
            else {
                fetchCart(true);
            }
        }
        else if (requestCode == 5000) {
            // Result from the edit screen started by onOptionsItemSelected. OK with a "cart" byte
            // array replaces the cart; result code 1 closes the cart screen.
            if (resultCode == Activity.RESULT_OK) {
                byte[] cart = data.getByteArrayExtra("cart");
                if (cart != null) {
                    try {
                        // A cart that cannot be decoded becomes null and triggers a silent refetch
                        // instead of a rebuild.
                        this.cart = ResponseMap.fromBytes(cart);
                        cartItems = this.cart.getList("items");
                    } catch (Throwable e) {
                        this.cart = null;
                    }

                    if (this.cart == null) {
                        fetchCart(false);
                    }
                    else {
                        buildCartLayout();
                        byte[] later = data.getByteArrayExtra("later_items");
                        // Items moved to later on the edit screen are added at the front one by
                        // one, which reverses their order: moved [A, B] makes the list start B, A.
                        if (later != null && laterItems != null) {
                            try {
                                ResultList moved = ResultList.deserialize(later);
                                for (ResponseMap item : moved) {
                                    laterItems.add(0, item);
                                }
                                updateListViews();
                            }
                            catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The "update_lists" flag replaces the local prepend with a full reload of
                        // both lists.
                        if (data.getBooleanExtra("update_lists", false)) {
                            currentPage = 0;
                            loadCollection();
                        }
                    }

                    // Runs whenever cart bytes were present, whether the cart was rebuilt or
                    // refetched.
                    scroller.scrollToTopY(0);
                }

            }
            else if (resultCode == 1) {
                finishCartActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle bundle) {
        return resources.getString(R.string.actionbar_shopping_cart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Session must be set before any fetch or load, since loadCollection reads the user id
        // from it.
        session = AppPreferences.getInstance(getActivity());
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.app_cart_main, null);
        scroller = (ExtendedScrollEventScrollView) rootView.findViewById(R.id.scroller);
        // A full swipe on the scroller refetches the cart without the blocking dialog.
        scroller.setOnSwipeToActionListener(getActivity(), new OnSwipeToActionListener() {
            @Override
            public void onFullSwiped() {
                fetchCart(false);
            }
        });

        rootView.findViewById(R.id.cart_checkout).setOnClickListener(this);
        rootView.findViewById(R.id.cart_wallet_button).setOnClickListener(this);
        rootView.findViewById(R.id.cart_spay_button).setOnClickListener(this);

        // With arguments, the cart is decoded from the "cart" bytes. A missing or unreadable cart
        // shows a toast and still builds the layout, which then shows the empty state. Without
        // arguments the cart is fetched behind a progress dialog.
        Bundle args = getArguments();
        if (args != null) {
            byte[] cartBytes = args.getByteArray("cart");
            if (cartBytes != null) {
                try {
                    cart = ResponseMap.fromBytes(cartBytes);
                    cartItems = cart.getList("items");
                } catch (Throwable e) {
                    cart = null;
                }
            }

            if (cart == null) {
                Toast.makeText(getActivity(), "Failed to read the cart", Toast.LENGTH_SHORT).show();
            }
            buildCartLayout();
            loadCollection();
        } else {
            fetchCart(true);
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again the cart is refetched silently.
        if (!hidden) {
            fetchCart(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit item uses a string resource id as its menu id; the lookup prevents a second
        // copy when the menu is recreated.
        if (menu.findItem(R.string.edit) == null) {
            menu.add(Menu.NONE, R.string.edit, Menu.NONE, R.string.edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.string.edit);
        if (item != null) {
            // Edit is shown only when the current cart has at least one item.
            item.setVisible(this.cartItems != null && this.cartItems.size() > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.edit) {

            Intent intent = new Intent(getActivity(), UnifiedCartEditActivity.class);
            // The current cart goes to the edit screen as bytes; its result returns under request
            // code 5000.
            intent.putExtra("cart", cart.toBytes());
            startActivityForResult(intent, 5000);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pay availability is checked on every resume, with DisplayAnalyticsTask as the callback.
        DeviceUtils.checkPayAvailability(getFancyActivity(), new DisplayAnalyticsTask(this));
        // A cart built before the shared cutoff time is considered stale and reloaded silently.
        if (lastBuildTime > 0 && lastBuildTime < refreshCutoff) {
            fetchCart(false);
        }
    }

    /**
     * Static binder for one cart row. It fills name, quantity and price, the struck-through retail
     * price, the option text, a message line and the image. bindErrorMessage chooses which error
     * key is read, and tooltipMessage is shown in green only when no error message exists.
     */
    public static void bindCartItem(View viewRow, ResponseMap item, ImageViewLoader imageLoader, boolean bindErrorMessage, String tooltipMessage) {
        String oldPrice = (String)item.get("item_retail_price");
        // A retail price that is null, empty, "0" or "0.00" counts as absent, so no struck-through
        // price is shown.
        if (oldPrice == null || oldPrice.length() == 0 || oldPrice.equals("0") || oldPrice.equals("0.00")) {
            oldPrice = null;
        }
        else {
            oldPrice = UserParser.formatPrice((String)item.get("item_retail_price"), null, null, false);
        }

        ((FancyTextView)viewRow.findViewById(R.id.cart_item_name)).setText((String)item.get("title"));
        SpannableStringBuilder priceInfo = new SpannableStringBuilder();
        int quantity = item.getInt("quantity");
        // Quantities above 1 are prefixed in secondary colour; quantity 3 with price 10.00 reads
        // "3 × " followed by the price.
        if (quantity > 1) {
            priceInfo.append(String.valueOf(quantity));
            ViewUtils.appendWithSpans(priceInfo, " × ", new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(viewRow.getContext(), R.color.secondary_text_default_material_light)));
        }

        // The price always uses the medium font; it also gets the cart price colour only when a
        // retail price is shown next to it.
        if (oldPrice != null) {
            String priceStr = UserParser.formatPrice((String)item.get("item_price"), null, null, false);
            ViewUtils.appendWithSpans(priceInfo, priceStr, new FontSpan(viewRow.getContext(), "Roboto-Medium"), new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(viewRow.getContext(), R.color.cart_item_price)));
        }
        else {
            String priceStr = UserParser.formatPrice((String)item.get("item_price"), null, null, false);
            ViewUtils.appendWithSpans(priceInfo, priceStr, new FontSpan(viewRow.getContext(), "Roboto-Medium"));
        }
        ((FancyTextView)viewRow.findViewById(R.id.cart_item_price)).setText(priceInfo);
        TextView tv = (FancyTextView)viewRow.findViewById(R.id.cart_item_retail_price);
        tv.setText(oldPrice);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String options = ((String)item.get("option"));
        String messageBefore = (String)item.get(bindErrorMessage ? "error_message" : "error_message_before_shipping");
        tv = (FancyTextView)viewRow.findViewById(R.id.cart_item_option);
        if (options == null || options.length() == 0) {
            tv.setVisibility(View.GONE);
        }
        else {
            tv.setText(options);
            tv.setVisibility(View.VISIBLE);
        }
        tv = (FancyTextView)viewRow.findViewById(R.id.cart_item_message);
        if (messageBefore != null && messageBefore.length() > 0) {
            tv.setText(messageBefore);
        } else if (tooltipMessage != null && tooltipMessage.length() > 0){
            tv.setText(tooltipMessage);
            tv.setTextColor(androidx.core.content.ContextCompat.getColor(tv.getContext(), R.color.green));
        }
        else {
            tv.setVisibility(View.GONE);
        }
        FancyImageView img = (FancyImageView)viewRow.findViewById(R.id.cart_item_image);
        // Without a loader the image view fetches the URL itself.
        if (imageLoader == null) {
            img.setImageUrl((String)item.get("image_url"));
        }
        else {
            imageLoader.loadImage(img, (String)item.get("image_url"));
        }

    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any branch, which keeps double taps from starting
        // two checkouts.
        if (ViewUtils.isRapidClick()) {
            return;
        }

        int id = view.getId();
        switch (id) {
            // Every payment button first checks checkoutEnabled and only shows a toast while any
            // item is unavailable.
            case R.id.cart_checkout:
                if (!checkoutEnabled) {
                    Toast.makeText(getActivity(), R.string.cart_must_be_approved, Toast.LENGTH_SHORT).show();
                }
                else {
                    // A local dialog separate from the progressDialog field; cancelling it cancels
                    // the checkout request, and CheckoutLaunchCallback receives both.
                    FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show(getActivity());
                    CheckoutCreate call = new CheckoutCreate(getActivity());
                    call.method = "POST";
                    call.params = new String[] {"payment_gateway:6", null};
                    progressDialog.setTaskToCancel(call);
                    call.start(new CheckoutLaunchCallback(this, progressDialog));
                }
                return;

            case R.id.cart_wallet_button:
                if (!checkoutEnabled) {
                    Toast.makeText(getActivity(), R.string.cart_must_be_approved, Toast.LENGTH_SHORT).show();
                }
                else {
                    GoogleWalletHelper.startPaymentFlow(getFancyActivity(), new GooglePayCallback2(this), (String) this.cart.get("subtotal_price") , "saleitem", true);
                }
                return;

            case R.id.cart_spay_button:
                if (!checkoutEnabled) {
                    Toast.makeText(getActivity(), R.string.cart_must_be_approved, Toast.LENGTH_SHORT).show();
                }
                else {
                    // The first two error codes open a prompt with upgrade or activate actions
                    // instead of starting payment; any other value starts Samsung Pay for the cart
                    // subtotal and logs a payment event.
                    if (DeviceUtils.samsungPayErrorReason == -357) {
                        new StyledDialog(getActivity())
                                .setDialogTitle("Samsung Pay")
                                .setMessage("Please upgrade to the latest Samsung Pay app to continue.")
                                .setPositiveButton(R.string.update, new SamsungPayUpdateClickListener(this))
                                .setNegativeButton(R.string.cancel).show();

                    }
                    else if (DeviceUtils.samsungPayErrorReason == -356) {
                        new StyledDialog(getActivity())
                                .setDialogTitle("Samsung Pay")
                                .setMessage("Please activate the Samsung Pay app to continue.")
                                .setPositiveButton(R.string.update, new SamsungPayActivateClickListener(this))
                                .setNegativeButton(R.string.cancel).show();

                    }
                    else {

                        new SamsungPayManager(getFancyActivity(), (String) this.cart.get("subtotal_price"), false).startPayment(new CheckoutLauncher(this));
                        NetworkData.trackEvent(getFancyActivity(), "Begin Payment",
                                "payment method", "samsungpay", "type", "saleitem","paywithgoogle displayed", DeviceUtils.isGooglePayOnly(getFancyActivity()),"samsungpay displayed", DeviceUtils.isSamsungPayAvailable(getFancyActivity()) , "express", false);
                    }


                }

                return;
            // Any other clicked view is taken as a cart row whose tag is its list index; a missing
            // or non-Integer tag throws and the click does nothing.
            default:
                try {
                    int position = ((Integer) view.getTag()).intValue();
                    ResponseMap item = cartItems.get(position);
                    startActivity(a.g.a.b.d.l.u.NavigationHelper.newThingIntent(getActivity(), item.getLong("thing_id")));
                } catch (Throwable e) {
                }
        }
    }

    /**
     * Requests the cart again and, on success, rebuilds the layout and reloads both lists.
     * showProgress picks a cancellable full-screen dialog over the swipe indicator. A null result,
     * an error or a cancel closes the cart screen.
     */
    public final void fetchCart(final boolean showProgress) {
        final ApiRequest call = new CartItemRequest(getActivity());

        if (showProgress) {
            showProgress();
            if (progressDialog != null) {
                // Attaching the request lets cancelling the dialog cancel the fetch, which then
                // reaches onCancel.
                progressDialog.setTaskToCancel(call);
            }
        }
        else {
            scroller.showSwipeProgressIndicator(getString(R.string.working));
        }

        call.start(new ApiListener() {
            public void onResult(ResponseMap result) {
                // Results that arrive after the fragment has left its activity are ignored, so no
                // view is touched.
                if (!isAdded()) return;

                dismissProgressDialog(UnifiedCartFragment.this);
                scroller.hideSwipeProgressIndicator();
                cart = result;
                if (cart == null) {
                    Toast.makeText(getActivity(), "Failed to read the cart", Toast.LENGTH_SHORT).show();
                    finishCartActivity();
                    return;
                }
                cartItems = cart.getList("items");
                buildCartLayout();
                loadCollection();
            }

            public void onError(String description) {
                if (!isAdded()) return;

                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                dismissProgressDialog(UnifiedCartFragment.this);
                scroller.hideSwipeProgressIndicator();
                finishCartActivity();
            }

            // Has no isAdded check; it always dismisses the indicators and closes the cart screen.
            public void onCancel() {
                dismissProgressDialog(UnifiedCartFragment.this);
                scroller.hideSwipeProgressIndicator();
                finishCartActivity();
            }
        });
    }

}
