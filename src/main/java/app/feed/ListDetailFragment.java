/*
 * Shows one user list or seller collection: it fetches the list named by the fragment arguments,
 * fills a header with cover image, title and subtitle, then hosts a single feed tab of the list's
 * items. onCreateView builds the views in a loading state, onStart calls loadList once per view,
 * and the API callback stores the response in list and fills the header. On first display the
 * header slides in and ReloadAfterAnimationListener then calls addFeedTab. The owner gets an edit
 * menu item; a successful edit resets the screen to loading and fetches again. addFeedTab needs
 * list, coverImage, contentView and scrollTopAttachable to be set first.
 */
package app.feed;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ListInfo;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.SellerCollectionInfo;
import app.data.UserParser;
import app.data.ObjectJsonParser;
import app.feed.filter.ThingFeedFragment;
import app.feed2.FlagUpdater;
import app.feed2.FeedLoader.FeedType;
import app.search.ImageViewerDialog;
import app.search.ShareMenu;
import app.util.StringUtils;
import app.ui.base.FancyFragment;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.thing.ListEditActivity;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyLinearLayout;
import com.zallavia.app.widgets.FancyTabView;
import com.zallavia.app.widgets.FancyTabViewPagerAdapter;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FancyViewPager;
import com.zallavia.app.widgets.ProgressSpinner;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector;
import com.zallavia.app.widgets.extscroll.ScrollTopAttachable;
import com.zallavia.app.widgets.extscroll.ToolbarScrollTopAttachable;
import lib.app.core.screens.result.ResultFragment;

public class ListDetailFragment extends ResultFragment implements FancyActivity.ResultHolder {
    /**
     * Request code for the edit screen; onActivityResult compares against it to pick out edit
     * results.
     */
    private static final int ACTION_EDIT_LIST = 100;
    public FancyImageView coverImage;
    public View listContainer;
    /**
     * Set by onStart before the first fetch and cleared in onDestroyView, so each new view fetches
     * exactly once.
     */
    public boolean dataRequested;
    public FancyTextView subtitleText;
    public boolean isCollection;
    /**
     * True only for a personal list, not a collection, whose user_id is positive and equals the
     * stored signed-in user id; it drives the edit menu item's visibility.
     */
    public boolean isOwnList;
    /**
     * Latest API response, null until the first fetch succeeds; addFeedTab, the share action and
     * the edit intent all read it.
     */
    public ResponseMap list;
    public FancyViewPager viewPager;
    public FancyTabView tabView;
    public FancyTextView titleText;
    public FancyTabViewPagerAdapter tabAdapter;
    public ShareMenu actionHandler;
    public View contentView;
    /**
     * Toolbar attachment built in onCreateView around listContainer and handed to each feed tab's
     * scroll effector.
     */
    public ScrollTopAttachable scrollTopAttachable;
    public ProgressSpinner spinner;

    public ListDetailFragment() {
        this.actionHandler = null;
        this.dataRequested = false;
        this.list = null;
        this.isCollection = false;
        this.isOwnList = false;
        // resultCode is inherited; it stays 0 unless an edit succeeds.
        this.resultCode = 0;
    }

    /**
     * Builds a ThingFeedFragment for this list's items, adds it as a tab whose subtitle is the
     * compacted item count, selects it and returns the tab index. Callers pass empty as
     * num_collection == 0 so the feed starts in its empty state.
     */
    public final int addFeedTab(boolean empty) {
        int _id = this.list.getInt("user_id");
        int i_id = this.list.getInt("id");
        String string = (String) this.list.get("title");
        Bundle _arguments = new Bundle();
        // Collections use the seller collection feed type; feedid carries the owner's user id and
        // feedparam the list id as a string.
        _arguments.putInt("feedtype", this.isCollection ? FeedType.SELLER_COLLECTION.code : FeedType.USER_LIST.code);
        _arguments.putInt("feedid", _id);
        _arguments.putString("feedparam", String.valueOf(i_id));
        _arguments.putInt("feedstyle", 4);
        _arguments.putBoolean("need_search_menu", false);
        _arguments.putBoolean("need_refresh_menu", false);
        _arguments.putBoolean("swipe_to_refresh_enabled", true);
        _arguments.putBoolean("feed_view_shows_action_buttons", false);
        _arguments.putBoolean("install_tap_actionbar_to_top", false);
        ThingFeedFragment _f = new ThingFeedFragment();
        _f.setArguments(_arguments);
        ExtendedScrollEffector _sc = new ExtendedScrollEffector(getFancyActivity(), contentView).setTopAttachable(this.scrollTopAttachable).setBouncerView(this.coverImage);
        // Parallax only applies when a cover URL is set; without one the cover view is just a
        // bar-height band that still acts as the bouncer view.
        if (this.coverImage.getImageUrl() != null) {
            _sc.setParallaxView(this.coverImage);
        }
        _f.setScrollEffector(_sc);
        _f.setFeedUserName(string);
        if (empty) {
            _f.setEmpty(true);
        }
        int tab = tabAdapter.addTab(_f, getString(2131756109));
        FancyTabView fancyTabView = tabView;
        StringBuilder builder = StringUtils.newBuilder("");
        // Compacts the count to at most one decimal, truncating: 999 stays "999"; 12345 gives 123
        // hundreds, whole part 12, decimal 3, so "12.3k"; 1000 gives "1k" because a zero decimal
        // is dropped; 1999 gives "1.9k", not "2k"; 2500000 gives "2.5m"; 1500000000 gives "1.5b".
        long eCount = this.list.getInt("num_collection");
        String value;
        if (eCount < 1000) {
            value = StringUtils.concat("", eCount);
        } else if (eCount < 100000) {
            int tmp = (int) (eCount / 100);
            int hundreds = tmp;
            int tens = hundreds / 10;
            int decs = hundreds - tens * 10;
            if (decs == 0) {
                value = tens + "k";
            } else {
                value = tens + "." + decs + "k";
            }
        } else if (eCount < 1000000L) {
            // From 100000 to 999999 the decimal is dropped, so 999999 gives "999k"; the same
            // happens for millions at 100000000 and up.
            value = (eCount / 1000L) + "k";
        } else if (eCount < 100000000L) {
            int tmp = (int) (eCount / 100000L);
            int hundreds = tmp;
            int tens = hundreds / 10;
            int decs = hundreds - tens * 10;
            if (decs == 0L) {
                value = tens + "m";
            } else {
                value = tens + "." + decs + "m";
            }
        } else if (eCount < 1000000000) {
            value = (eCount / 1000000) + "m";
        } else if (eCount < 100000000000L) {
            int tmp = (int) (eCount / 100000000);
            int hundreds = tmp;
            int tens = hundreds / 10;
            int decs = hundreds - tens * 10;
            if (decs == 0) {
                value = tens + "b";
            } else {
                value = tens + "." + decs + "b";
            }
        } else {
            value = (eCount / 1000000000) + "b";
        }

        fancyTabView.setTabSubTitle(tab, builder.append(value).toString());
        // Selects the tab by the same title string it was just added with.
        tabAdapter.setSelectedTab(getString(2131756109), true);
        return tab;
    }

    /**
     * Fetches the list described by the arguments and updates the header when it arrives; keepTabs
     * true leaves the tabs untouched. Both calls in this class pass false.
     */
    public final void loadList(final boolean keepTabs) {
        String user_name = null;
        int i_id = 0;
        int list_id = 0;

        getActivity();
        Bundle _args = getArguments();
        if (_args != null) {
            user_name = _args.getString("username");
            i_id = _args.getInt("user_id", 0);
            list_id = _args.getInt("list_id", 0);
            this.isCollection = _args.getBoolean("is_collection", false);
        }

        // The request picks by argument: a collection is fetched by list_id alone, a personal list
        // by user_id when no username is given, otherwise by username.
        this.isOwnList = !this.isCollection && i_id > 0 && i_id == AppPreferences.getInstance(getActivity()).getUserId();
        (this.isCollection ? new SellerCollectionInfo(getActivity(), list_id)
                : user_name == null ? new ListInfo(getActivity(), i_id, list_id)
                : new ListInfo(getActivity(), user_name, list_id)).execute(new ApiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                // With no attached activity there is nothing to show or close; otherwise the error
                // message is shown and the screen finishes.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                activity.finish();
            }

            @Override
            public void onResult(ResponseMap list) {
                ListDetailFragment.this.list = list;

                Activity activity = ListDetailFragment.this.getActivity();
                if (activity != null) {
                    // Rebuilds the menu so onPrepareOptionsMenu applies isOwnList, which was set
                    // before the request started.
                    activity.invalidateOptionsMenu();
                }

                // View updates run only while the fragment is added; a late callback just keeps
                // the response in list.
                if (ListDetailFragment.this.isAdded()) {
                    ((FancyLinearLayout)listContainer).setPassVerticalMove(true);
                    String coverImageUrl = (String) ListDetailFragment.this.list.get("cover_image_url");
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                    if (coverImageUrl != null) {
                        // With a cover, the view takes a third of the screen height, e.g. 1920 px
                        // gives 640; the dimension resource is the fallback when the metrics
                        // report no height.
                        int dp = Resources.getSystem().getDisplayMetrics().heightPixels;
                        if (dp > 0) {
                            params.height = dp / 3;
                        } else {
                            params.height = getResources().getDimensionPixelSize(2131165269);
                        }

                        coverImage.setLayoutParams(params);
                        coverImage.setFadeInAnimation(250, false);
                        coverImage.setImageUrl(coverImageUrl);
                        // Tapping the cover opens it in the image viewer.
                        ImageViewerDialog.bindOpenClick(getActivity(), coverImage, coverImageUrl);
                        coverImage.setVisibility(View.VISIBLE);
                    } else {
                        // Without a cover the view stays visible as an empty band so the title
                        // starts below the bars; before API 21 only the toolbar height is
                        // reserved.
                        if (Build.VERSION.SDK_INT >= 21) {
                            int toolbarHeight = DeviceUtils.getToolbarHeight(getContext(), getActivity());
                            Window _w = getActivity().getWindow();
                            Rect rect = new Rect();
                            _w.getDecorView().getWindowVisibleDisplayFrame(rect);
                            // Below the status bar as well as the toolbar
                            params.height = toolbarHeight + rect.top;
                        } else {
                            params.height = DeviceUtils.getToolbarHeight(getContext(), getActivity());
                        }

                        coverImage.setLayoutParams(params);
                        coverImage.setVisibility(View.VISIBLE);
                    }

                    String newTitle = (String) ListDetailFragment.this.list.get("title");
                    titleText.setText(newTitle);
                    String subtitle = (String) ListDetailFragment.this.list.get("tagline");
                    String description = (String) ListDetailFragment.this.list.get("description");
                    // A non-empty description replaces the tagline; with neither, the subtitle is
                    // hidden and its text cleared.
                    if (description != null && !description.isEmpty()) {
                        subtitle = description;
                    }

                    if (subtitle != null && subtitle.length() != 0) {
                        subtitleText.setVisibility(View.VISIBLE);
                        subtitleText.setText(subtitle);
                    } else {
                        subtitleText.setVisibility(View.GONE);
                        subtitleText.setText((CharSequence) null);
                    }
                }

                if (!keepTabs && ListDetailFragment.this.isAdded()) {
                    // Tabs are cleared before one is added so a reload does not stack a second
                    // feed tab.
                    tabAdapter.clear();
                    if (ListDetailFragment.this.list != null) {
                        spinner.setVisibility(View.GONE);
                        // listContainer is hidden on a fresh view and after an edit, so that path
                        // fades the toolbar, slides the header in over 250 ms and leaves the tab
                        // to ReloadAfterAnimationListener; an already visible header gets the tab
                        // at once.
                        if (listContainer.getVisibility() != View.VISIBLE) {
                            getFancyActivity().fadeToolbar(coverImage.getImageUrl() != null);
                            UserParser.slideInFromTop(listContainer, 250L, new ReloadAfterAnimationListener(ListDetailFragment.this));
                        } else {
                            addFeedTab(ListDetailFragment.this.list.getInt("num_collection") == 0);
                            viewPager.setVisibility(View.VISIBLE);
                            viewPager.setDisplayedPage(0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ACTION_EDIT_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                // Stores -1, the value of Activity.RESULT_OK, in the inherited resultCode, then
                // returns to the loading state so loadList takes the slide-in path again.
                this.resultCode = -1;
                spinner.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                tabAdapter.clear();
                loadList(false);
            } else if (resultCode == 2) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item;
        // Each item is added only when missing, so recreating the menu does not duplicate it.
        // showAsAction 2 is MenuItem.SHOW_AS_ACTION_ALWAYS and 0 is SHOW_AS_ACTION_NEVER.
        if (menu.findItem(2131756158) == null) {
            item = menu.add(0, 2131756158, 10, 2131756158);
            item.setIcon(2131231439);
            item.setShowAsAction(2);
        }

        if (menu.findItem(2131756186) == null) {
            item = menu.add(0, 2131756186, 10, 2131756186);
            item.setShowAsAction(0);
            // Before the fetch isOwnList may not be final; onPrepareOptionsMenu updates the
            // visibility later.
            item.setVisible(this.isOwnList);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);

        contentView = inflater.inflate(2131493006, null);
        if (contentView == null) {
            return null;
        }

        listContainer = contentView.findViewById(R.id.list_top_attachable);
        scrollTopAttachable = new ToolbarScrollTopAttachable(getFancyActivity(), listContainer)
                .setSlideDownOnlyOnTop(true).setOverlayHeight(DeviceUtils.dpToPx(2.0F));

        contentView.findViewById(R.id.header_container);
        coverImage = (FancyImageView) contentView.findViewById(R.id.list_cover_image);
        spinner = (ProgressSpinner) contentView.findViewById(R.id.progress_spinner);
        tabView = (FancyTabView) contentView.findViewById(R.id.list_tabview);
        viewPager = (FancyViewPager) contentView.findViewById(R.id.viewpager);
        tabAdapter = new FancyTabViewPagerAdapter(this.getActivity(), this, tabView, viewPager, true);
        titleText = (FancyTextView) contentView.findViewById(R.id.list_title_text);
        subtitleText = (FancyTextView) contentView.findViewById(R.id.list_subtitle_text);
        // Starts in the loading state with header and pager hidden and the spinner shown; loadList
        // relies on the hidden header to choose the animated first display.
        listContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        FancyActivity activity = this.getFancyActivity();
        if (activity != null) {
            // Registers this fragment in the activity's resultHolder slot, matching the
            // ResultHolder interface it implements.
            activity.resultHolder = this;
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts in the loading state, so the next start fetches again.
        this.dataRequested = false;
        if (this.tabAdapter != null) {
            // Drops the feed tab with the old view; loadList adds it again for the next view.
            this.tabAdapter.clear();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 2131756158:
                // The share menu is created on first use and then reused; getContext must be a
                // FancyActivity for the cast to hold.
                if (this.actionHandler == null)
                    this.actionHandler = new ShareMenu((FancyActivity) getContext());
                actionHandler.showShareMenu(this.list, 5);
                return true;

            case 2131756186:
                // Opens the editor for this list's id; its outcome comes back to onActivityResult
                // under ACTION_EDIT_LIST.
                Intent _intent = ListEditActivity.newIntent(getActivity(), ObjectJsonParser.getId(list));
                startActivityForResult(_intent, ACTION_EDIT_LIST);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(2131756186);
        if (item != null) {
            // Runs after every invalidateOptionsMenu, so the edit item follows isOwnList once the
            // fetch finishes.
            item.setVisible(this.isOwnList);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only once per view. Later starts only refresh flags on the already
        // loaded list.
        if (!this.dataRequested) {
            this.dataRequested = true;
            this.loadList(false);
        } else if (this.list != null) {
            FlagUpdater.fancydUpdater.update(this.list);
        }

        if (this.tabAdapter != null) {
            // The tab adapter follows the fragment's start and stop; in onStop it is told before
            // the fragment itself stops.
            this.tabAdapter.onStart(this);
        }
    }

    @Override
    public void onStop() {
        if (this.tabAdapter != null) {
            this.tabAdapter.onStop(this);
        }

        super.onStop();
    }

    @Override
    public String getActionBarTitle(Resources res, Bundle args) {
        // The title is left empty because the list title is shown in titleText inside the header.
        return "";
    }

    @Override
    public boolean useBlendedTitleTextColor() {
        return true;
    }

    @Override
    public boolean useFullHeight() {
        // Full height with a translucent bar lets the cover image or empty band sit underneath the
        // toolbar.
        return true;
    }

    @Override
    public boolean useTranslucentActionBar() {
        return true;
    }
}
