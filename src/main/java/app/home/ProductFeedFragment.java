/*
 * Shows a product feed narrowed by category, seller or price sort, hosting a ThingFeedFragment as
 * a child and filling a category tree in the right drawer. onCreateView reads the arguments and
 * sets up a throttled dispatcher for tree picks. onStart runs its setup once per created view: it
 * either loads the feed at once or first resolves a name path against the cached sale categories.
 * When that path fails, it falls back to a seller lookup or closes the activity. loadFeed creates
 * the child a single time, hands the filter and sort bars to its filter panel, then fetches
 * categories for the tree. The public fields are shared mutable state that the callbacks and
 * SellerLookupCallback update before calling loadFeed.
 */
package app.home;

import app.api.request.FancyApi;
import app.feed.filter.FilterPanel;
import app.feed.filter.FilterToggleClickListener;
import app.feed.filter.SortToggleClickListener;
import app.feed.filter.ThingFeedFragment;
import app.feed2.FeedLoader;
import app.feed2.LocalCache;
import app.ui.base.FancyFragment;
import app.ui.util.DeviceUtils;
import app.ui.util.ThrottledDispatcher;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.app.R;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.activities.thingfeed.NoticeTopBarView;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.extscroll.ScrollTopAttachable;
import com.zallavia.app.widgets.extscroll.ToolbarScrollTopAttachable;
import com.zallavia.app.widgets.tree.TreeView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class ProductFeedFragment extends FancyFragment {
    public String category;
    public FeedLoader.FeedType feedType;
    /**
     * Zero means no id, and loadFeed passes "feedid" only when it is nonzero.
     */
    public int feedId;
    /**
     * Names read from the arguments, matched level by level against category option names in
     * onStart.
     */
    public String[] feedPath;
    public String sortPrice;
    /**
     * Set from the tree's children and read by onPrepareOptionsMenu to show or hide the drawer
     * toggle.
     */
    public boolean hasCategories = false;

    /**
     * Guards onStart so its one-time setup runs once per created view; onCreateView resets it.
     */
    public boolean loaded = false;
    public ScrollTopAttachable topAttachable;
    public NoticeTopBarView filterBar, sortBar;
    public ViewGroup rootView;
    public ThingFeedFragment productFeed;
    public ThrottledDispatcher<String> debouncer;
    public View spinnerView;

    /**
     * Shows msg, or a default string when msg is null, then finishes the activity. When the
     * activity is the root of its task, the home tab activity is started first with CLEAR_TOP, so
     * finishing does not leave the task empty.
     */
    public static void finishWithMessage(ProductFeedFragment currentFragment, final Activity activity, String msg) {
        if (msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, 2131755404, Toast.LENGTH_LONG).show();
        }
        if (activity.isTaskRoot()) {
            Intent intent = new Intent(activity, TabHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public final void loadFeed() {
        // Returns early once the child exists, so the callbacks in onStart and
        // SellerLookupCallback can each call this without adding a second feed.
        if (productFeed != null) {
            // already done.
            return;
        }
        spinnerView.setVisibility(View.GONE);

        productFeed = new ThingFeedFragment();
        Bundle args = new Bundle();
        args.putInt("feedtype", feedType.code);
        if (feedId != 0) args.putInt("feedid", feedId);
        // For category "c" and sortPrice "p" the parameter becomes "&category=c&sort_by_price=p".
        // Null or empty parts are left out, and "feedparam" is not set when both are.
        StringBuilder queryBuilder = new StringBuilder();
        if (category != null && category.length() > 0) {
            queryBuilder.append("&category=").append(category);
        }
        if (sortPrice != null && sortPrice.length() > 0) {
            queryBuilder.append("&sort_by_price=").append(sortPrice);
        }

        if (queryBuilder.length() > 0) {
            args.putString("feedparam", queryBuilder.toString());
        }
        productFeed.setArguments(args);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.product_feed_container, productFeed, "feed");
        ft.commit();
        // Runs the commit at once, so the transaction has completed before the child's filterPanel
        // is read below.
        getChildFragmentManager().executePendingTransactions();
        FrameLayout dropdownContainer = (FrameLayout) rootView.findViewById(R.id.product_dropdown_menu_container);
        FilterPanel filterPanel = productFeed.filterPanel;
        // The panel takes over both bars: it keeps references to them, puts its filter and sort
        // summaries on them with toggle listeners, and receives the dropdown container.
        if (filterPanel != null) {
            filterPanel.currentMenu = null;
            filterPanel.filterBar = filterBar;
            filterBar.setSingleLine(true);
            filterPanel.filterBar.showNotice(filterPanel.filterSummary(), new FilterToggleClickListener(filterPanel));
            filterPanel.sortBar = sortBar;
            sortBar.setSingleLine(true);
            filterPanel.sortBar.showNotice(filterPanel.sortSummary(), new SortToggleClickListener(filterPanel));
            filterPanel.container = dropdownContainer;
        }
        productFeed.setTopAttachable(topAttachable);
        productFeed.showSpinner(0);

        // Seller feeds skip the category tree.
        if (feedType != FeedLoader.FeedType.SELLER) {
            LocalCache.getInstance().loadSaleCategories(getActivity(), false, new LocalCache.RecordCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onLoaded(FancyApi.ResponseMap data) {
                }

                @Override
                public void onLoadedFromCache(FancyApi.ResponseMap data, boolean loading) {
                    // The cache callback can arrive after the fragment has detached, so it returns
                    // in that case.
                    if (!isAdded() || getActivity() == null) return;
                    // With no category the whole tree is shown; otherwise only the subtree under
                    // "all_options" keyed by the category. If "all_options" is missing, a toast is
                    // shown and the drawer toggle stays hidden.
                    if (category == null) {
                        showCategoryTree(ProductFeedFragment.this, data);
                    } else {
                        FancyApi.ResponseMap map = data.getMap("all_options");
                        if (map == null) {
                            Toast.makeText(getActivity(), "Fail to load categories", Toast.LENGTH_LONG).show();
                            hasCategories = false;
                        } else {
                            map = map.getMap(category);
                            showCategoryTree(ProductFeedFragment.this, map);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean useFullHeight() {
        return true;
    }

    @Override
    public int getRightDrawerLayout() {
        return 2131493111;
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle args) {
        // The title comes from the "title" argument and is empty when that argument is absent.
        return args.getString("title", "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This is checked first so that repeated menu creation does not add a second drawer
        // toggle.
        if (menu.findItem(2131755665) == null) {
            MenuItem menuItem = menu.add(Menu.NONE, 2131755665, 100, 2131755665);
            menuItem.setIcon(2131231260);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the feed defaults to SHOP, with no id, path, sort or category.
        feedType = (args == null) ? FeedLoader.FeedType.SHOP : FeedLoader.FeedType.fromCode(args.getInt("feedtype"));
        feedId = (args == null) ? 0 : args.getInt("feedid");
        feedPath = (args == null) ? null : args.getStringArray("product_feed_path");
        sortPrice = (args == null) ? null : args.getString("product_feed_sort");
        category = (args == null) ? null : args.getString("product_feed_category");
        this.setHasOptionsMenu(true);

        rootView = (ViewGroup) inflater.inflate(2131493100, null);
        if (rootView != null) {
            filterBar = (NoticeTopBarView) rootView.findViewById(R.id.product_filter_bar);
            sortBar = (NoticeTopBarView) rootView.findViewById(R.id.product_sort_bar);
            spinnerView = rootView.findViewById(R.id.spinner_icon);
            // The spinner stays visible until loadFeed hides it.
            spinnerView.setVisibility(View.VISIBLE);
        } else {
            rootView = null;
        }
        // Resetting these lets a recreated view run onStart's setup again and build a new child
        // feed.
        loaded = false;
        productFeed = null;
        debouncer = new ThrottledDispatcher<>(300, new ThrottledDispatcher.ValueCallback<String>() {
            @Override
            public void accept(String val) {
                if (!isAdded()) return;
                // A tree pick replaces the category but keeps the current sort. The query goes to
                // the filter panel to parse, and the child is not rebuilt.
                StringBuilder queryBuilder = StringUtils.newBuilder("&category=", val);
                if (sortPrice != null && sortPrice.length() > 0) {
                    queryBuilder.append("&sort_by_price=").append(sortPrice);
                }
                String query = queryBuilder.toString();
                FilterPanel filterPanel = productFeed.filterPanel;
                if (filterPanel != null) {
                    filterPanel.parseQueryString(query, true);
                }
            }
        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toggle opens the end drawer when it is closed and closes it when it is open; the
        // item counts as handled even when there is no drawer.
        if (id == 2131755665) {
            FancyActivity activity = getFancyActivity();
            if (activity != null && activity.drawerLayout != null) {
                if (activity.drawerLayout.isDrawerOpen(Gravity.END)) {
                    activity.drawerLayout.closeDrawer(Gravity.END);
                } else {
                    activity.drawerLayout.openDrawer(Gravity.END);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuFindMerchant = menu.findItem(2131755665);
        if (menuFindMerchant != null) {
            FancyActivity activity = this.getFancyActivity();
            if (activity != null && hasCategories) {
                menuFindMerchant.setVisible(true);
                // The icon fades as the right drawer opens: an offset of 0 gives alpha 255, 0.5
                // gives 191 and 1 gives 127.
                menuFindMerchant.getIcon().setAlpha((int) ((1.0f - activity.rightDrawerOffset / 2.0f) * 255.0f));
            } else {
                menuFindMerchant.setVisible(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loaded) return;
        loaded = true;
        View topAttachableView = rootView.findViewById(R.id.product_top_attachable);
        topAttachable = new ToolbarScrollTopAttachable(getFancyActivity(), topAttachableView)
                .setSlideDownOnlyOnTop(false)
                .setMinVisibleView(topAttachableView.findViewById(R.id.product_topbar_container))
                .setOverlayHeight(DeviceUtils.dpToPx(3.0f))
                .setOverlappedMoving(false);

        // With a path, the feed waits for the categories; without one, it loads at once with the
        // arguments as given.
        if (feedPath != null && feedPath.length > 0) {
            LocalCache.getInstance().loadSaleCategories(getActivity(), false, new LocalCache.RecordCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onLoaded(FancyApi.ResponseMap data) {
                }

                @Override
                public void onLoadedFromCache(FancyApi.ResponseMap data, boolean loading) {
                    FragmentActivity activity = getActivity();
                    if (!isAdded() || activity == null) return;
                    FancyApi.ResponseMap current = data;
                    String value = (String) data.get("value");
                    ArrayList<FancyApi.ResponseMap> options;
                    // Walks one level per path name, ignoring case. For {"men", "shoes"} it finds
                    // an option named "Men" among the root's options, then one named "Shoes" among
                    // that option's options. It stops at the first name that matches nothing and
                    // keeps the deepest match.
                    for (int i = 0; i < feedPath.length; i++) {
                        options = (ArrayList<FancyApi.ResponseMap>) current.getList("options");
                        if (options == null || options.size() == 0) break;
                        FancyApi.ResponseMap matchOption = null;
                        for (FancyApi.ResponseMap check : options) {
                            // options carrying the current value are skipped
                            if (value != null && value.equals((String) check.get("value"))) {
                                continue;
                            }
                            if (feedPath[i].equalsIgnoreCase((String) check.get("name"))) {
                                matchOption = check;
                                break;
                            }
                        }
                        if (matchOption == null) break;
                        value = (String) matchOption.get("value");
                        current = matchOption;
                    }

                    // If current still equals data, not even the first name matched. A seller feed
                    // then treats feedPath[0] as a user name to look up; any other feed closes
                    // with the default message.
                    if (current == data) {
                        if (feedType == FeedLoader.FeedType.SELLER) {
                            String sellerName = feedPath[0];
                            (new FancyApi.UserInfo(getActivity(), sellerName)).start(new SellerLookupCallback(ProductFeedFragment.this));
                        } else {
                            finishWithMessage(ProductFeedFragment.this, activity, null);
                        }
                    } else {
                        // A match of at least one level turns the request into a SHOP feed of the
                        // matched category's value, titled with its label.
                        getSupportActionBar().setTitle((String) current.get("label"));
                        feedType = FeedLoader.FeedType.SHOP;
                        feedId = 0;
                        category = value;
                        loadFeed();
                    }
                }
            });

        } else {
            loadFeed();
        }
    }

    /**
     * Loads rootTree into the drawer's tree view; the second argument tells the tree whether a
     * category was already set. Picks are routed through CategoryTreeListener, and the options
     * menu is refreshed so the drawer toggle follows hasCategories. Does nothing when no
     * FancyActivity is attached.
     */
    public static void showCategoryTree(ProductFeedFragment self, FancyApi.ResponseMap rootTree) {
        FancyActivity fancyActivity = self.getFancyActivity();
        if (fancyActivity != null) {
            TreeView treeView = (TreeView) fancyActivity.rightDrawer.findViewById(R.id.treelview);
            treeView.setCategoryTree(rootTree, self.category != null && self.category.length() > 0);
            treeView.setOnItemSelectedListener(new CategoryTreeListener(self));
            self.hasCategories = treeView.hasChildren();
            fancyActivity.invalidateOptionsMenu();
        }
    }
}
