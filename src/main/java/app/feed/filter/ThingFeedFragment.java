/*
 * Shows a scrolling list of item cards whose kind of feed, style and menu options come from a
 * FeedOptions object built from the fragment arguments. A logged-out user who asks for the
 * timeline gets the category feed instead, with a sign-in notice. doLoadFeed obtains a FeedLoader
 * and registers feedLoadListener on it. The listener's callbacks copy the loader's items into
 * feedItems, build or rebuild rows, and update the filter panel, refine options and search header.
 * Each callback ignores any loader that is no longer the current feedLoader. The loader's
 * rangeStart and rangeEnd hold the saved scroll index and top, which updateLastFeed writes and
 * later loads read back.
 */
package app.feed.filter;

import app.parser.ActivityParser;
import app.feed.FilterMenu;
import app.search.LoadingDialog;
import app.feed2.FeedLoader;
import app.feed2.FeedLoader.FeedType;
import app.feed2.ItemMenuController;
import app.feed2.PagedFeed;
import app.feed2.PersistentItemList;
import app.data.StoreItemHelper;
import app.api.request.ExposureLogger;
import app.api.request.FancyApi;
import app.ui.util.AppPreferences;
import app.ui.util.ClickableColorSpan;
import app.ui.util.DeviceUtils;
import app.ui.util.FontSpan;
import app.ui.util.ViewUtils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.activities.thingfeed.NoticeTopBarView;
import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEventListView;
import com.zallavia.app.widgets.extscroll.ToolbarScrollTopAttachable;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedFragment;
import com.zallavia.app.widgets.feed.FeedRow;
import com.zallavia.app.widgets.feed.FeedView;

public class ThingFeedFragment extends FeedFragment {

    /**
     * Built in onCreate before anything else reads it; it decides the feed type, style, view
     * factory and menu flags for the rest of the fragment.
     */
    public FeedOptions feedConfig;

    /**
     * Points at the current loader's item list once a load or reset callback has run; it is null
     * before the first load and after clear.
     */
    public FancyApi.ResultList feedItems = null;
    /**
     * The loader whose callbacks are accepted; every listener method compares the reporting loader
     * with this field and drops events from any other.
     */
    public FeedLoader feedLoader = null;

    public ItemMenuController feedActionHandler = null;

    public ExtendedScrollEventListView feedList;
    /**
     * Only shop feeds have a panel; when it reports empty, loading is skipped and the empty
     * message changes.
     */
    public FilterPanel filterPanel = null;
    public ViewGroup headerView = null;
    public FilterMenu refineAdapter = null;

    /**
     * Set when a logged-out timeline request was switched to the category feed, so onCreateView
     * can show the sign-in notice.
     */
    public boolean redirectedToCategory = false;

    public NoticeTopBarView noticeTopBar;
    public FrameLayout dropdownMenuContainer;

    @Override
    public String getActionBarTitle(Resources resources, Bundle args) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments may be absent, so a missing bundle or missing "feedparam" both fall back to an
        // empty string.
        Bundle args = getArguments();

        boolean refreshAtStart = false;

        String feedParam;
        if (args == null) {
            feedParam = "";
        } else {
            feedParam = args.getString("feedparam");
        }
        if (feedParam == null) {
            feedParam = "";
        }

        feedConfig = new FeedOptions(this, args);

        FeedLoader.FeedType feedType = feedConfig.feedType;

        // The check uses the type before the switch, so a logged-out TIMELINE request becomes
        // CATEGORY and its stale parameter is blanked in the arguments.
        if (!isLoggedIn() && feedType == FeedLoader.FeedType.TIMELINE) {
            feedConfig.feedType = FeedLoader.FeedType.CATEGORY;
            if (args != null) {
                args.putString("feedparam", "");
            }

            redirectedToCategory = true;
        }

        // The second flag is false only for THING_POPULAR feeds.
        feedActionHandler = new ItemMenuController(getActivity(),
                feedConfig.isLongTapMenuEnabled(), feedConfig.feedType != FeedType.THING_POPULAR);

        filterPanel = feedConfig.isShopFeed() ? new FilterPanel(feedConfig.host) : null;
        // An empty parameter leaves the panel with its initial filters; otherwise the query string
        // seeds them.
        if (filterPanel != null && feedParam.length() > 0) {
            filterPanel.parseQueryString(feedParam, false);
        }

        // These keys are written before super.onCreate runs, so the superclass's onCreate finds
        // them already in the arguments; with no bundle, nothing is written.
        if (args != null) {
            args.putInt("feedstyle", feedConfig.getFeedStyle());

            Boolean value = (Boolean) feedConfig.options.get(FeedOptions.FeedOptionKey.NEED_SEARCH_MENU);
            // Each option falls back to a default when unset; for example, with no
            // NEED_SEARCH_MENU entry the search menu flag is false.
            args.putBoolean("need_search_menu", value != null ? value : false);

            value = (Boolean) feedConfig.options.get(FeedOptions.FeedOptionKey.NEED_REFRESH_MENU);
            // Without an explicit option, the refresh menu is shown for every feed type except
            // THING_POPULAR.
            args.putBoolean("need_refresh_menu",
                    value != null ? value : feedConfig.feedType != FeedType.THING_POPULAR);

            value = (Boolean) feedConfig.options.get(FeedOptions.FeedOptionKey.SWIPE_TO_REFRESH_ENABLED);
            args.putBoolean("swipe_to_refresh_enabled", value != null ? value : true);

            value = (Boolean) feedConfig.options.get(FeedOptions.FeedOptionKey.MANUAL_LOADING);
            // Uses the type from before any redirect; only SAMEDAY_DELIVERY defaults to manual
            // loading.
            args.putBoolean("manual_loading",
                    value != null ? value : feedType == FeedLoader.FeedType.SAMEDAY_DELIVERY);

            value = (Boolean) feedConfig.options.get(FeedOptions.FeedOptionKey.REFRESH_AT_START);
            // refreshAtStart is never changed above, so the default here is false.
            args.putBoolean("refresh", value != null ? value : refreshAtStart);

            int color = getActivity().getResources().getColor(R.color.default_background);
            args.putInt("background_color", color);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Style is reapplied before the superclass handles the new configuration, so it relayouts
        // with the current style.
        super.setFeedStyle(feedConfig.getFeedStyle(), false);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public ListView getListView() {
        return feedList;
    }

    @Override
    public boolean useFullHeight() {
        return true;
    }

    @Override
    public boolean isFeedViewTypeWrapHeight(int feedViewType) {
        return false;
    }

    @Override
    public int getFeedImageWidth(int position, FancyApi.ResponseMap item) {

        // The width must be stored as an Integer under this key; a missing entry makes the
        // unboxing throw a NullPointerException.
        return (Integer) item.get("image_url_width");
    }

    @Override
    public int getFeedImageHeight(int position, FancyApi.ResponseMap item) {

        // Same rule as the width: the height must be present as an Integer.
        return (Integer) item.get("image_url_height");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The feed id is taken from the arguments, which onCreate has already filled in with style
        // and menu flags.
        setFeedId(getArguments());

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.thing_feed_fragment, null);
        feedList = initComponents(container, view);
        // Only style 4 gets the default background painted on the list itself.
        if (feedConfig.getFeedStyle() == 4) {
            feedList.setBackgroundColor(getResources().getColor(R.color.default_background));
        }

        // Only search feeds get this header container; createHeaderView later fills it, and
        // getHeaderViewCount reports it.
        if (feedConfig.feedType == FeedType.SEARCH) {
            headerView = new FrameLayout(getActivity());
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));
            feedList.addHeaderView(headerView);
        }

        noticeTopBar = (NoticeTopBarView) view.findViewById(R.id.notice_top_bar);
        // The notice bar and dropdown container start hidden; a notice shows only when something
        // calls showNotice.
        noticeTopBar.setVisibility(View.GONE);

        dropdownMenuContainer = (FrameLayout) view.findViewById(R.id.dropdown_menu_container);
        dropdownMenuContainer.setVisibility(View.GONE);

        // A scroll attachable is installed only if the list has none yet, and top padding is
        // adjusted only in that case.
        if (feedList.getTopAttachable() == null) {
            feedList.setTopAttachable(new ToolbarScrollTopAttachable(getFancyActivity(), noticeTopBar)
                    .setSlideDownOnlyOnTop(false)
                    .setOverlayHeight(DeviceUtils.dpToPx(2.0f))
                    .setOverlappedMoving(true)
                    .setRepositionEnabled(true));
            adjustPaddingTop();
        }

        if (redirectedToCategory) {
            // Tapping the notice opens the entrance screen so the user can sign in and get the
            // real timeline.
            noticeTopBar.showNotice(getString(R.string.notice_category_in_timeline_before_signin), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), EntranceActivity.class);
                    startActivity(intent);
                }
            });
        }

        return view;
    }

    @Override
    public void onFeedRebuildRows() {
    }

    @Override
    public FancyApi.ResultList getFeedItemList() {
        return feedItems;
    }

    @Override
    public void clear() {
        feedLoader = null;
        feedItems = null;
        clearRows(true);
    }

    @Override
    public FeedRow createFeedRow(boolean forHeader) {
        return new FeedRow(feedConfig.host.getActivity(), feedConfig.getFeedStyle());
    }

    @Override
    public BaseFeedView getFeedView(int feedStyle) {
        return feedConfig.createFeedView(feedStyle);
    }

    /**
     * Every callback first checks that the fragment is attached and that the reporting loader is
     * still feedLoader, so late events from a replaced loader are ignored.
     */
    public PagedFeed.FeedListener feedLoadListener = new PagedFeed.FeedListener() {

        @Override
        public void onItemAdded(PagedFeed loader, FancyApi.ResponseMap item, final int index) {
            if (!isAdded() || feedLoader != loader || feedList == null) {
                return;
            }

            // Walks the visible cards and refreshes counts only on the card showing this index;
            // returning false ends the walk once it is found.
            enumerateVisibleFeeds(new FeedEnumerator() {
                @Override
                public boolean nextFeed(BaseFeedView v) {
                    int idx = v.getItemIndex();
                    if (idx == index) {
                        ((ThingFeedView) v).bindCounts(feedItems.get(index));
                        return false;
                    }
                    return true;
                }
            });
        }

        @Override
        public void onLoaded(PagedFeed loader, int loaded, final int offset, boolean reload, Object param) {
            if (!isAdded() || feedLoader != loader) {
                return;
            }
            // Computed before feedItems is replaced, so it describes the list shown before this
            // callback, not the new one.
            boolean noItem = feedItems == null || feedItems.size() == 0;
            feedItems = feedLoader.items;

            // Incremental path: items arrived and a list was already shown. Anything else, such as
            // a first load or a load that brought nothing, takes the full rebuild path below.
            if (loaded != 0 && !noItem) {
                if (reload) {
                    // On reload the rows are cleared and the feed popup dismissed; timeline
                    // reloads also cancel the notification posted with this tag and id, catching
                    // any failure so the reload continues.
                    clearRows(feedItems.size() == 0);
                    mNoticePopup.dismissAndClear();
                    if (feedConfig.feedType == FeedType.TIMELINE) {
                        Context context = ThingFeedFragment.this.getActivity();
                        try {
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("fancy", 1000);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                int size = feedItems.size();
                if (size > 0) {
                    if (reload) {
                        // A reloaded list starts again from the top, so the sync position is reset
                        // to zero.
                        buildRows(new Runnable() {
                            @Override
                            public void run() {
                                long offset = feedLoader.rangeStart, limit = feedLoader.rangeEnd;
                                setSyncPosition(0, 0, 0);
                            }
                        });
                    } else {
                        buildRows();
                    }
                }
            } else {
                // Filter specs and refine options both come from the loader's "options" extra.
                if (filterPanel != null) {
                    filterPanel.setSpecs((FancyApi.ResultList) feedLoader.getExtra("options"));
                }
                if (refineAdapter != null) {
                    Iterable<FancyApi.ResponseMap> src = (FancyApi.ResultList) feedLoader.getExtra("options");
                    refineAdapter.setOptions(src);
                }

                // For search, a corrected query takes priority; the suggestions header is built
                // only when no correction exists and at least one suggestion is present.
                if (feedConfig.feedType == FeedType.SEARCH) {
                    String correctedQuery = (String) feedLoader.getExtra("corrected_query");
                    String[] suggestedQueries = (String[]) feedLoader.getExtra("suggested_queries");


                    if (correctedQuery != null) {
                        TextView header = createHeaderView(ThingFeedFragment.this);

                        SpannableStringBuilder text = new SpannableStringBuilder();

                        text.append(getString(R.string.did_you_mean)).append(": ");
                        ViewUtils.appendWithSpans(text, correctedQuery,
                                new FontSpan(ThingFeedFragment.this.getContext(), "Roboto-Medium"));
                        header.setText(text);
                    } else if (suggestedQueries != null && suggestedQueries.length > 0) {
                        TextView header = createHeaderView(ThingFeedFragment.this);
                        SpannableStringBuilder text = new SpannableStringBuilder();
                        text.append(getString(R.string.suggested_queries)).append(": ");

                        // Suggestions are joined with ", ", and each one is a clickable span that
                        // starts a new search for that exact text.
                        for (int ix = 0; ix < suggestedQueries.length; ix++) {
                            if (ix > 0) {
                                text.append(", ");
                            }
                            final String qq = suggestedQueries[ix];
                            int color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.primary4);
                            ViewUtils.appendWithSpans(text, qq,
                                    new ClickableColorSpan(color, color, -657931,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = ActivityParser.getSearchIntent(getContext(), qq);
                                                    startActivity(intent);
                                                }
                                            })
                            );
                        }

                        header.setText(text);
                    }
                }

                // After a full rebuild, a saved index of 0 or more restores that item's row with
                // rangeEnd as its offset; a negative index only focuses the list.
                buildRows(new Runnable() {
                    @Override
                    public void run() {
                        long lastFeed = feedLoader.rangeStart;
                        if (lastFeed >= 0) {
                            int row = getRowFromFeedIndex(lastFeed);
                            setSyncPosition(row, (int) feedLoader.rangeEnd, 0);
                        } else {
                            feedList.requestFocus();
                        }
                    }
                });
            }

            // Runs for both branches, so any active loading dialog is closed and the finish is
            // dispatched with no error.
            LoadingDialog.dismissActive(getActivity());
            dispatchFeedLoadFinish(null);
        }

        @Override
        public void onError(PagedFeed loader, String error) {
            if (ThingFeedFragment.this.isAdded() && feedLoader == loader) {
                if (ThingFeedFragment.this.filterPanel != null) {
                    // Filter specs are still refreshed from the loader's options extra after a
                    // failure.
                    ThingFeedFragment.this.filterPanel.setSpecs((FancyApi.ResultList) loader.getExtra("options"));
                }
                do {
                    // With rows already on screen the error is only toasted, and only while the
                    // window has focus; with no rows it replaces the list with a message and
                    // closes the loading dialog.
                    if (getRowCount() > 0) {
                        if (getActivity().hasWindowFocus()) {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showMessages(-1, error);
                        LoadingDialog.dismissActive(getActivity());
                    }
                } while (false);
                dispatchFeedLoadFinish(error);
            }
        }

        @Override
        public void onReset(PagedFeed loader) {
            if (ThingFeedFragment.this.isAdded() && feedLoader == loader) {
                feedItems = feedLoader.items;
                // An empty list clears the rows and shows the empty message; otherwise rows are
                // rebuilt around the current item and its top offset.
                if (feedItems.size() == 0) {
                    clearRows(true);
                    showEmptyMessage();
                } else {
                    long lastFeed = getCurrentFeedIndex();
                    // If the list shrank so the current index is past the end, the index moves
                    // to the last item. For example, size 10 with index 10 becomes 9.
                    if (lastFeed >= feedItems.size()) {
                        lastFeed = feedItems.size() - 1;
                    }

                    int lastTop = getCurrentFeedTop();

                    rebuildRows(lastFeed, lastTop);
                }
            }
        }

        @Override
        public void onItemChanged(PagedFeed loader, int changeCount) {
            if (!isAdded() || feedLoader != loader) {
                return;
            }
            // Zero or negative counts mean nothing to announce.
            if (changeCount <= 0) {
                return;
            }

            // The notice is shown only when the loader's loadToken is 0; tapping it refreshes
            // through RefreshClickListener.
            if (isAdded() && feedLoader.loadToken == 0) {
                Resources res = getResources();
                Drawable icon = res.getDrawable(R.drawable.atlas_1);
                String message = getString(R.string.app_notice_feed_content_changed);
                mNoticePopup.show(message, icon, true, new RefreshClickListener(ThingFeedFragment.this));
            }
        }
    };

    /**
     * Needs a fragment whose headerView exists, which onCreateView creates only for SEARCH feeds;
     * earlier header content is removed, so only one header text is shown at a time.
     */
    public static FancyTextView createHeaderView(ThingFeedFragment self) {
        FancyTextView view = new FancyTextView(self.getActivity());
        view.setTextColor(androidx.core.content.ContextCompat.getColor(self.getContext(), R.color.primary_text));
        int hPadding = self.getResources().getDimensionPixelSize(R.dimen.very_dense_content_padding);
        view.setPadding(hPadding, 0, hPadding,
                self.getResources().getDimensionPixelSize(R.dimen.search_text_bottom_padding));
        // This movement method lets the clickable suggestion spans receive taps.
        view.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());

        self.headerView.removeAllViews();

        self.headerView.addView(view);

        return view;
    }


    @Override
    public void doLoadFeed(int itemType, String param, boolean filterChanged) {
        // An empty filter panel means there is nothing to query: the loader is dropped, the list
        // is marked empty and the finish is dispatched without a request.
        if (filterPanel != null && filterPanel.empty) {
            feedLoader = null;
            feedItems = null;
            clearRows(true);
            setEmpty(true);
            dispatchFeedLoadFinish(null);
        } else {
            // The loader comes from FeedLoader.getInstance for this type, item type and parameter,
            // and the listener is registered before loading starts so no callback is missed.
            feedLoader = FeedLoader.getInstance(getActivity(), feedConfig.feedType, itemType, param);
            feedLoader.addListener(feedLoadListener);
            feedLoader.loadItems(filterChanged, null, null, new PersistentItemList.LoadCallback() {
                @Override
                public void onItemsLoaded(PersistentItemList loader, Object param) {
                    // The callback refreshes from position 0 only if this loader is still the
                    // current one.
                    if (isAdded() && feedLoader == loader) {
                        refreshFeed(0);
                    }
                }
            });
        }
    }

    @Override
    public void showEmptyMessage(boolean itemSelected, String selectedItemName) {
        FeedType type = feedConfig.feedType;
        // For user collections, an active refine query wins; for example, a non-empty query string
        // shows the "matched" message even if itemSelected is true.
        if (type == FeedType.USER_COLLECTION) {
            if (refineAdapter != null && !refineAdapter.buildQueryString().isEmpty()) {
                showMessages(R.drawable.filter, R.string.no_store_collections_matched);
            } else if (itemSelected) {
                showMessages(R.drawable.filter, R.string.no_store_collections_found);
            } else {
                showMessages(R.drawable.filter, getString(R.string.no_store_collections_in_store, selectedItemName));
            }
        } else if (type == FeedType.USER_ADDED) {
            if (itemSelected) {
                showMessages(R.drawable.top_graph, R.string.no_store_items_video_found);
            } else {
                showMessages(R.drawable.top_graph, getString(R.string.no_store_items_in_store, selectedItemName));
            }
        } else if (type == FeedType.SEARCH) {
            showMessages(R.drawable.filter, R.string.no_store_collections_matched);
        } else if (type == FeedType.SAMEDAY_DELIVERY) {
            // A same-day feed with an empty panel gets the "not set" message instead of the
            // generic one.
            FilterPanel filterPanel = this.filterPanel;
            if (filterPanel != null && filterPanel.empty) {
                showMessages(R.drawable.filter, R.string.no_same_day_stores_set);
            } else {
                showMessages(R.drawable.filter, R.string.no_same_day_stores);
            }
        } else {
            showMessages(R.drawable.filter, R.string.no_same_day_stores);
        }
    }

    /**
     * Requires a prior doLoadFeed that created a loader; loadMore's result is returned unchanged.
     */
    @Override
    public boolean doLoadNextPage() {
        return feedLoader.loadMore();
    }

    @Override
    public void preloadFeedImages(FancyApi.ResponseMap item) {
        ThingFeedView.preloadImage(item);
    }

    @Override
    public void doRefreshFeed() {
        // With no loader, only the finish is dispatched, so anything waiting for the refresh to
        // end is still told.
        if (feedLoader != null) {
            feedLoader.refresh((Activity) null);
        } else {
            dispatchFeedLoadFinish(null);
        }
    }

    @Override
    public void dispatchFeedShow(FeedView feedViewContainer, FancyApi.ResponseMap item) {
        // Feed views here are always ThingFeedView instances, so the cast is needed to set long
        // tap, the main image and the item before the superclass hook.
        BaseFeedView v = feedViewContainer.getBaseFeedView();
        ThingFeedView thingView = (ThingFeedView) v;
        thingView.setLongTapEnabled(feedConfig.isLongTapMenuEnabled());
        thingView.loadMainImage(item, mBitmapCache);
        thingView.setItem(ThingFeedFragment.this, item, mBitmapCache);
        super.dispatchFeedShow(feedViewContainer, item);
    }

    @Override
    public void onFeedShow(BaseFeedView v, FancyApi.ResponseMap item) {
        feedConfig.feedType.toString();
        long thing_id = StoreItemHelper.getThingId(item);
        String name = StoreItemHelper.getName(item);
        // Each shown card records one exposure keyed by the feed type name and the item's thing
        // id.
        ExposureLogger.getInstance().recordExposure(feedConfig.feedType.toString(), StoreItemHelper.getThingId(item));
    }

    @Override
    public void onFeedAction(BaseFeedView v, int action, float x, float y, Object param) {
        if (!isAdded()) {
            return;
        }
        // The action is handled against the current loader, so menu changes apply to the list
        // being shown.
        feedActionHandler.onMenuAction(feedLoader, (ThingFeedView) v, action);
    }

    @Override
    public boolean onActionBarClick() {
        // ignore
        return false;
    }

    @Override
    public void onFeedRefresh(int cause) {
        mNoticePopup.dismissAndClear();
    }

    @Override
    public void onFeedLoad(int itemType, String param, boolean reload) {
        if (!isAdded()) {
            return;
        }
        Context context = getActivity().getApplicationContext();
        // cases are FeedType ordinals
        switch (feedConfig.feedType.ordinal()) {
            case 1:
            case 11: {
                String paramUrlEncoded = Uri.encode(param);
                break;
            }
        }

        // Every load start clears and hides the notice bar, including the sign-in notice shown
        // after a redirect.
        noticeTopBar.noticeText.setText("");
        noticeTopBar.setVisibility(View.GONE);

        if (filterPanel != null) {
            // Filter bars stay disabled while a load runs; onFeedLoadFinish and hideSpinner enable
            // them again.
            filterPanel.setBarsEnabled(false);
        }

        FeedType feedType = feedConfig.feedType;
        // Analytics run inside a catch-all, so a failure there cannot stop the load.
        try {
            // cases are FeedType ordinals
            switch (feedType.ordinal()) {
                case 0:
                    sendAnalytics("Timeline", "type", "featured");
                    break;
                case 3:
                    sendAnalytics("Search", "query", param);
                    break;
                case 5: {
                    // "my list" is true when the item type equals the stored user id, since item
                    // type carries the owner's user id for this feed.
                    long myUserId = AppPreferences.getInstance(getActivity()).getUserId();
                    sendAnalytics("View List", "user id", String.valueOf(itemType)
                            , "list id", param, "my list", (myUserId == itemType) /* self */);
                    break;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onFeedLoadFinish() {
        if (filterPanel != null) {
            filterPanel.setBarsEnabled(true);
        }
    }

    @Override
    public void hideSpinner() {
        super.hideSpinner();
        if (filterPanel != null) {
            filterPanel.setBarsEnabled(true);
        }
    }

    @Override
    public void showSpinner(int delay) {
        // Spinner show and hide keep the filter bars disabled exactly while a spinner is up.
        super.showSpinner(delay);
        if (filterPanel != null) {
            filterPanel.setBarsEnabled(false);
        }
    }

    @Override
    public String toString() {
        // Appends the item count, or "null" before any load, to help tell instances apart in logs.
        return super.toString() + " " + (feedItems == null ? "null" : feedItems.size());
    }

    @Override
    public int getHeaderViewCount() {
        if (headerView != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public long getLastFeedIndex() {
        // Without a loader both saved-position getters return -1; otherwise they read the pair
        // that updateLastFeed stores with setRange.
        if (feedLoader == null) {
            return -1;
        }

        return feedLoader.rangeStart;
    }

    @Override
    public int getLastFeedTop() {
        if (feedLoader == null) {
            return -1;
        }

        return (int) feedLoader.rangeEnd;
    }

    @Override
    public void updateLastFeed(long idx, int offset) {
        // The field is read once into a local, so the null check and the call use the same loader.
        PersistentItemList feedLoader = this.feedLoader;
        if (feedLoader != null) {
            feedLoader.setRange(idx, offset);
        }
    }
}
